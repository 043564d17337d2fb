package stubserver;

import crypto.Algorithm;
import crypto.PayloadType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.w3c.dom.Element;

/**
 * Plain-JVM check of the stand-ins together (no Android): loads the ENC stand-in library through the app's
 * CryptUtil, trusts the server only through assets/obdetor.bks (with the password the library returns), starts the
 * policy-server stand-in on a free port, makes a protected file, and plays the app's side of the protocol: ping,
 * session key, sign-in page, refresh token, open (key unwrapped by the library), local decrypt, refresh-token
 * sign-in, token expiry, gateway upload/status/download, terminate. Run with
 * -Djava.library.path=target/native and bcprov on the class path; exits non-zero on the first failure.
 */
public final class StandInCheck {

	private static SSLContext tls;
	private static String cookie;

	public static void main(String[] args) throws Exception {
		File store = Files.createTempDirectory("policy-store").toFile();
		PolicyServer server = new PolicyServer(0, new DocumentStore(store)).start();
		try {
			run(server, args.length > 0 ? new File(args[0]) : new File("src/main/assets/obdetor.bks"));
			System.out.println("stand-in check: OK");
		} finally {
			server.stop();
		}
	}

	private static void check(boolean ok, String what) {
		if (!ok) {
			throw new AssertionError("FAILED: " + what);
		}
		System.out.println("ok - " + what);
	}

	static void run(PolicyServer server, File bks) throws Exception {
		check(!CryptUtil.isValid(), "isApplicationValid answers false");
		// Trust store: BKS with the library's password.
		Security.addProvider((java.security.Provider) Class.forName("org.bouncycastle.jce.provider.BouncyCastleProvider").getDeclaredConstructor().newInstance());
		KeyStore trust = KeyStore.getInstance("BKS");
		try (InputStream in = new FileInputStream(bks)) {
			trust.load(in, new String(CryptUtil.keyStorePassword(), StandardCharsets.US_ASCII).toCharArray());
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		tls = SSLContext.getInstance("TLS");
		tls.init(null, tmf.getTrustManagers(), null);
		check(trust.size() == 1, "obdetor.bks opens with the library's password");

		// A protected file and its header, read with the library's header key.
		byte[] plain = SimplePdf.make("Quarterly report", "stand-in test document");
		ProtectedFileMaker maker = new ProtectedFileMaker(server.getUrl(), server.getServerId(), server.getStore());
		byte[] file = maker.protect(plain, "report.pdf", false);
		int offset = ProtectedFileMaker.signatureOffset(file);
		check(offset > 0 && file.length > 61440, "protected file has the signature at offset " + offset);
		int length = java.nio.ByteBuffer.wrap(file, offset + 72, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt();
		byte[] header = CryptUtil.decrypt(Arrays.copyOfRange(file, offset + 1024, offset + 1024 + length), PayloadType.FILE_HEADER, Algorithm.AES);
		String headerXml = new String(header, StandardCharsets.UTF_16LE);
		check(headerXml.contains(server.getUrl()) && headerXml.contains("<ps-id>" + server.getServerId()), "header decrypts with the library: " + headerXml.trim());
		String fileId = headerXml.substring(headerXml.indexOf("<file-id>") + 9, headerXml.indexOf("</file-id>"));
		String html = maker.wrapHtml(file, "report.pdf");
		check(html.contains("sec_fs_data_0_num") && html.contains("sec_fs_data_1_num"), "HTML-wrapped variant");

		String handler = server.getUrl() + "/AndroidRequestHandler.do";
		Element ping = xml(handler, 5, "<requested-info><supported-features>1</supported-features></requested-info>");
		check(cookie != null && "1".equals(PolicyServer.text(ping, "return-value")), "ping sets JSESSIONID " + cookie);
		check(PolicyServer.child(ping, "login-context") == null, "not signed in yet");

		// Session key exchange, as AscClientPubData / AscServerPriData do it.
		Element keyReply = xml(handler, 98, null);
		Element pubData = PolicyServer.child(keyReply, "client_pub-data");
		byte[] pubXml = clientDecrypt(pubData);
		String rsaXml = new String(pubXml, StandardCharsets.UTF_16LE);
		BigInteger modulus = new BigInteger(rsaXml.substring(rsaXml.indexOf("<Modulus>") + 9, rsaXml.indexOf("</Modulus>")), 16);
		BigInteger exponent = new BigInteger(rsaXml.substring(rsaXml.indexOf("<Exponent>") + 10, rsaXml.indexOf("</Exponent>")), 16);
		PublicKey serverKey = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
		Element priData = PolicyServer.child(keyReply, "client_pub-server_pri-data");
		byte[] signed = clientDecrypt(priData);
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, serverKey);
		byte[] ks = Arrays.copyOf(rsa.doFinal(signed), Integer.parseInt(PolicyServer.text(priData, "size")));
		check(Arrays.equals(CryptUtil.sha1(ks), Base64.getDecoder().decode(PolicyServer.text(priData, "digest"))), "session key via the library's RSA key");

		byte[] kr = CryptUtil.generateAesKey();
		String requestKey = "<request-key><symmetric-key><algo>2</algo><key-length>16</key-length><block-length>16</block-length><key><session-data>"
				+ block(ks, kr) + "</session-data></key></symmetric-key></request-key>";
		Element refused = xml(handler, 94, requestKey + device());
		check(String.valueOf(PolicyServer.ERR_NOT_SIGNED_IN).equals(PolicyServer.text(refused, "return-value")), "refresh token refused before sign-in");

		// Sign-in page: form, submit, completion URL.
		String loginUrl = server.getUrl() + "/AndroidRequestGateway.do;jsessionid=" + cookie + "?psp_request_type=1";
		check(new String(http("GET", loginUrl, null, null, null), StandardCharsets.UTF_8).contains("name=\"password\""), "sign-in page");
		HttpsURLConnection post = open("POST", server.getUrl() + "/PSMobileWebRequestHandler.do;jsessionid=" + cookie, "application/x-www-form-urlencoded");
		post.setInstanceFollowRedirects(false);
		post.getOutputStream().write(("psp_request_type=2&psp_session_token=" + cookie + "&username=alice&password="
				+ URLEncoder.encode(System.getProperty("stubs.login.password", "password"), "UTF-8")).getBytes(StandardCharsets.UTF_8));
		check(post.getResponseCode() == 303 && post.getHeaderField("Location").contains("/PSMobileResponse.do"), "sign-in completes at " + post.getHeaderField("Location"));
		check(PolicyServer.child(xml(handler, 2, "<client-current-time>2024:01:01:10:00:00</client-current-time>"), "login-context") != null, "verify auth: signed in");

		Element rtReply = xml(handler, 94, requestKey + device());
		String token = new String(openData(PolicyServer.child(rtReply, "request-data"), kr), StandardCharsets.UTF_16LE);
		check(token.length() > 10, "refresh token issued");

		Element open = xml(handler, 39, requestKey + "<ps-id>" + server.getServerId() + "</ps-id><file-details><file-id>" + fileId + "</file-id></file-details>");
		check("1".equals(PolicyServer.text(open, "return-value")) && PolicyServer.child(open, "lines") != null, "open file with watermark");
		String keysXml = new String(openData(PolicyServer.child(PolicyServer.child(open, "keys"), "request-data"), kr), StandardCharsets.UTF_16LE);
		String wrapped = keysXml.substring(keysXml.indexOf("<key>") + 5, keysXml.indexOf("</key>"));
		byte[] kd = CryptUtil.decrypt(Base64.getDecoder().decode(wrapped), PayloadType.ASC, Algorithm.RSA);
		String digest = keysXml.substring(keysXml.indexOf("<key-digest>") + 12, keysXml.indexOf("</key-digest>"));
		check(kd != null && Arrays.equals(CryptUtil.sha1(kd), Base64.getDecoder().decode(digest)), "document key unwrapped by the library");
		byte[] content = CryptUtil.unpad(CryptUtil.decryptFromStream(new ByteArrayInputStream(file), offset + 4096, kd, Algorithm.AES));
		check(Arrays.equals(content, plain), "document decrypts to the original");

		// Refresh-token sign-in on a fresh session, token rotation and expiry.
		cookie = null;
		xml(handler, 5, null);
		Element key2 = xml(handler, 98, null);
		Element pri2 = PolicyServer.child(key2, "client_pub-server_pri-data");
		rsa.init(Cipher.DECRYPT_MODE, serverKey);
		ks = Arrays.copyOf(rsa.doFinal(clientDecrypt(pri2)), 16);
		requestKey = "<request-key><symmetric-key><algo>2</algo><key-length>16</key-length><block-length>16</block-length><key><session-data>"
				+ block(ks, kr) + "</session-data></key></symmetric-key></request-key>";
		String rtElement = "<refresh-token><request-data>" + block(kr, token.getBytes(StandardCharsets.UTF_16LE)) + "</request-data></refresh-token>";
		Element auth = xml(handler, 95, requestKey + rtElement + device());
		check("1".equals(PolicyServer.text(auth, "return-value")) && PolicyServer.child(auth, "login-context") != null, "sign-in by refresh token");
		String token2 = new String(openData(PolicyServer.child(auth, "request-data"), kr), StandardCharsets.UTF_16LE);
		Element reuse = xml(handler, 95, requestKey + rtElement + device());
		check(String.valueOf(PolicyServer.ERR_SAUTH).equals(PolicyServer.text(reuse, "return-value")), "used refresh token refused");
		String rt2Element = "<refresh-token><request-data>" + block(kr, token2.getBytes(StandardCharsets.UTF_16LE)) + "</request-data></refresh-token>";
		check("1".equals(PolicyServer.text(xml(handler, 96, requestKey + rt2Element + device()), "return-value")), "expire refresh token");
		check(String.valueOf(PolicyServer.ERR_SAUTH).equals(PolicyServer.text(xml(handler, 95, requestKey + rt2Element + device()), "return-value")), "expired refresh token refused");

		// Gateway: upload, status, download of the converted PDF.
		String hash = Base64.getEncoder().encodeToString(CryptUtil.sha1(file));
		String gateway = server.getUrl() + "/AndroidRequestGateway.do";
		String form = "fileId=" + URLEncoder.encode(fileId, "UTF-8") + "&fileHash=" + URLEncoder.encode(hash, "UTF-8");
		check(new String(http("POST", gateway, "application/x-www-form-urlencoded; charset=UTF-8", ("psp_request_type=2&" + form).getBytes(StandardCharsets.UTF_8), null), StandardCharsets.UTF_8).contains("<file-found>0</file-found>"), "verify hash: not uploaded");
		String boundary = "b0undary";
		ByteArrayOutputStream multipart = new ByteArrayOutputStream();
		multipart.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"fileId\"\r\n\r\n" + fileId + "\r\n--" + boundary
				+ "\r\nContent-Disposition: form-data; name=\"fileHash\"\r\n\r\n" + hash + "\r\n--" + boundary
				+ "\r\nContent-Disposition: form-data; name=\"uploadedFile\"; filename=\"report.pdf\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		multipart.writeBytes(file);
		multipart.writeBytes(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		check(new String(http("POST", server.getUrl() + "/AndroidUploadFile.do", "multipart/form-data; boundary=" + boundary + "; charset=UTF-8", multipart.toByteArray(), null), StandardCharsets.UTF_8).contains("<code>0</code>"), "upload");
		String status = "";
		for (int i = 0; i < 50 && !status.contains("<process-status><code>3</code>"); i++) {
			status = new String(http("POST", gateway, "application/x-www-form-urlencoded; charset=UTF-8", ("psp_request_type=3&" + form).getBytes(StandardCharsets.UTF_8), null), StandardCharsets.UTF_8);
			Thread.sleep(100);
		}
		check(status.contains("<process-status><code>3</code>") && status.contains("<page-count>1</page-count>"), "conversion complete");
		byte[] converted = http("POST", gateway, "application/x-www-form-urlencoded; charset=UTF-8", ("psp_request_type=4&" + form + "&fileName=report.pdf&numberofPages=1&startIndex=1").getBytes(StandardCharsets.UTF_8), null);
		byte[] pdf = CryptUtil.unpad(CryptUtil.decryptFromStream(new ByteArrayInputStream(converted), ProtectedFileMaker.signatureOffset(converted) + 4096, kd, Algorithm.AES));
		check(new String(pdf, StandardCharsets.US_ASCII).startsWith("%PDF-") && new String(pdf, StandardCharsets.US_ASCII).contains("report.pdf"), "converted PDF decrypts with the document key");

		String viewer = new String(http("GET", server.getUrl() + "/PSMobileWebRequestHandler.do;jsessionid=" + cookie + "?psp_request_type=15&psp_selected_file_id="
				+ fileId + "&psp_selected_file_name=report", null, null, null), StandardCharsets.UTF_8);
		check(viewer.contains("<h1>report.pdf</h1>"), "HTML viewer page");
		check(new String(http("GET", server.getUrl() + "/PSMobileWebRequestHandler.do;jsessionid=" + cookie + "?psp_request_type=14&psp_selected_file_id="
				+ fileId, null, null, null), StandardCharsets.UTF_8).contains("Request access"), "RAR page");
		check("1".equals(PolicyServer.text(xml(handler, 6, null), "return-value")), "terminate session");
	}

	/** The app's CryptUtil (whose class initialiser loads the ENC library), called reflectively so this check compiles apart from it. */
	static final class CryptUtil {
		private static Object call(String name, Class<?>[] types, Object... args) {
			try {
				java.lang.reflect.Method m = Class.forName("com.obdetor.filesecure.crypt.CryptUtil").getMethod(name, types);
				return m.invoke(null, args);
			} catch (java.lang.reflect.InvocationTargetException e) {
				throw new IllegalStateException(e.getCause());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}

		static boolean isValid() {
			return (Boolean) call("isValid", new Class<?>[0]);
		}

		static byte[] keyStorePassword() {
			return (byte[]) call("keyStorePassword", new Class<?>[0]);
		}

		static byte[] decrypt(byte[] in, PayloadType type, Algorithm algorithm) {
			return (byte[]) call("decrypt", new Class<?>[] {byte[].class, PayloadType.class, Algorithm.class}, in, type, algorithm);
		}

		static byte[] decryptFromStream(InputStream in, int skip, byte[] key, Algorithm algorithm) {
			return (byte[]) call("decryptFromStream", new Class<?>[] {InputStream.class, int.class, byte[].class, Algorithm.class}, in, skip, key, algorithm);
		}

		static byte[] unpad(byte[] in) {
			return (byte[]) call("unpad", new Class<?>[] {byte[].class}, (Object) in);
		}

		static byte[] pad(byte[] in, int block) {
			return (byte[]) call("pad", new Class<?>[] {byte[].class, int.class}, in, block);
		}

		static byte[] sha1(byte[] in) {
			return (byte[]) call("sha1", new Class<?>[] {byte[].class}, (Object) in);
		}

		static byte[] generateAesKey() {
			return (byte[]) call("generateAesKey", new Class<?>[0]);
		}
	}

	private static String device() {
		return "<device-info><device-id>dev-1</device-id><device-name>check</device-name></device-info>";
	}

	/** Concatenated 256-byte blocks decrypted by the library, truncated to size, SHA-1 checked when the digest is of the result. */
	private static byte[] clientDecrypt(Element block) {
		byte[] data = Base64.getDecoder().decode(PolicyServer.text(block, "data"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i += 256) {
			byte[] part = CryptUtil.decrypt(Arrays.copyOfRange(data, i, i + 256), PayloadType.ASC, Algorithm.RSA);
			check(part != null, "RSA block decrypted by the library");
			out.writeBytes(part);
		}
		return out.toByteArray();
	}

	private static byte[] openData(Element block, byte[] key) throws Exception {
		Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
		aes.init(Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"));
		byte[] plain = Arrays.copyOf(aes.doFinal(Base64.getDecoder().decode(PolicyServer.text(block, "data"))), Integer.parseInt(PolicyServer.text(block, "size")));
		check(Arrays.equals(CryptUtil.sha1(plain), Base64.getDecoder().decode(PolicyServer.text(block, "digest"))), "data block digest");
		return plain;
	}

	private static String block(byte[] key, byte[] plain) throws Exception {
		Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
		aes.init(Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"));
		return "<ver>1</ver><data>" + Base64.getEncoder().encodeToString(aes.doFinal(CryptUtil.pad(plain, 16))) + "</data><digest>"
				+ Base64.getEncoder().encodeToString(CryptUtil.sha1(plain)) + "</digest><size>" + plain.length + "</size>";
	}

	private static Element xml(String url, int type, String details) throws Exception {
		String body = "<request><request-header><request-type>" + type + "</request-type><compatibility-no>500</compatibility-no>"
				+ "<protocol-version>2</protocol-version><client-locale>en-US</client-locale></request-header>"
				+ (details == null ? "" : "<request-details>" + details + "</request-details>") + "</request>";
		byte[] reply = http("POST", url, "text/xml", body.getBytes(StandardCharsets.UTF_16LE), cookie);
		javax.xml.parsers.DocumentBuilder builder = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Element root = builder.parse(new org.xml.sax.InputSource(new java.io.StringReader(new String(reply, StandardCharsets.UTF_16LE)))).getDocumentElement();
		check("response".equals(root.getTagName()) && String.valueOf(type).equals(PolicyServer.text(root, "request-type")), "reply to request type " + type);
		return root;
	}

	private static HttpsURLConnection open(String method, String url, String contentType) throws Exception {
		HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection();
		c.setSSLSocketFactory(tls.getSocketFactory());
		c.setRequestMethod(method);
		if (contentType != null) {
			c.setRequestProperty("Content-Type", contentType);
		}
		if (cookie != null) {
			c.setRequestProperty("Cookie", "JSESSIONID=" + cookie);
		}
		c.setDoOutput("POST".equals(method));
		return c;
	}

	private static byte[] http(String method, String url, String contentType, byte[] body, String unused) throws Exception {
		HttpsURLConnection c = open(method, url, contentType);
		if (body != null) {
			try (OutputStream out = c.getOutputStream()) {
				out.write(body);
			}
		}
		check(c.getResponseCode() == HttpURLConnection.HTTP_OK, method + " " + url.replaceAll("\\?.*", "") + " -> 200");
		for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
			if ("Set-Cookie".equalsIgnoreCase(h.getKey())) {
				for (String v : h.getValue()) {
					if (v.startsWith("JSESSIONID=")) {
						cookie = v.substring(11, v.indexOf(';'));
					}
				}
			}
		}
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}
}
