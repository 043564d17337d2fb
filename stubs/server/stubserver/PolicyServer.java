/* Stand-in, not product code: part of the policy-server replacement made for this project (see the class comment). */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

/**
 * Stand-in for the policy server (test tool made for this project, JDK only). HTTPS on this machine with the
 * certificate of stubs/keys (issued by the CA in assets/obdetor.bks). It speaks:
 * <ul>
 * <li>the XML API: any POST with Content-Type text/xml (suggested path /AndroidRequestHandler.do), UTF-16LE bodies,
 * root &lt;request&gt; / &lt;response&gt;; PING (5), VERIFY_AUTH (2), TERMINATE (6), GET_SESSION_KEY (98), GET_RT (94),
 * AUTH_BY_RT (95), EXPIRE_RT (96), OPEN (39), UNPROTECT (57), with the key exchange of the app's ASC classes;</li>
 * <li>the web-connect gateway: /AndroidRequestGateway.do (psp_request_type 2 verify hash, 3 check status, 4 download)
 * and /AndroidUploadFile.do (multipart upload); uploaded documents are "converted" into a small PDF naming the
 * document and its size, protected with the document's key;</li>
 * <li>web pages (session id from a ;jsessionid= path parameter, psp_session_token or the JSESSIONID cookie):
 * sign-in (GET /AndroidRequestGateway.do?psp_request_type=1, as app.files.RequestUrlHelper builds it; the form posts
 * psp_request_type=2 to /PSMobileWebRequestHandler.do and ends at /PSMobileResponse.do), rights request (RAR,
 * psp_request_type=14 on /PSMobileWebRequestHandler.do, submit 16) and the HTML viewer (psp_request_type=15).</li>
 * </ul>
 * Sessions, keys and refresh tokens live in memory; document keys come from the {@link DocumentStore} the
 * {@link ProtectedFileMaker} fills. Settings (system properties): stubs.psid (server id, also written into headers),
 * stubs.features (supported features of PING), stubs.login.password (password the sign-in page accepts, default
 * "password"), stubs.keys, stubs.store.
 * Start: java -cp ... stubserver.PolicyServer [port] (0 = a free port).
 */
public final class PolicyServer {

	public static final int DEFAULT_PORT = 8443;
	public static final String DEFAULT_SERVER_ID = "Stand-in Policy Server (ps1)";

	public static final int OK = 1;
	/** FileError SAUTH_ERR: refresh token unknown, expired, terminated or of another device. */
	public static final int ERR_SAUTH = -2200022;
	/** FileError ASC_DECRYPT_ERR: request key or request data could not be decrypted. */
	public static final int ERR_ASC_DECRYPT = -2200023;
	/** FileError ASC_ERR: no session key for this session. */
	public static final int ERR_ASC = -2200026;
	/** FileError SAUTH_ERR_NO_TOKEN: the session is not signed in. */
	public static final int ERR_NOT_SIGNED_IN = -2200027;
	/** Opening needs a rights request (the app then shows the RAR page). */
	public static final int ERR_RIGHTS_REQUEST = -290012;
	public static final int ERR_UNKNOWN_DOCUMENT = -290001;
	public static final int ERR_BAD_REQUEST = -290000;

	public static final long SESSION_TIMEOUT_SECONDS = 1800;
	public static final long REFRESH_TOKEN_SECONDS = 30L * 24 * 3600;

	/**
	 * Feature ids the app reads from PING: printable, RAR, sign-in, watermark, sharable, lite viewer; the setting
	 * stubs.features (ids, comma-separated, read at each PING) replaces them, e.g. "13,39,77,7" makes the app convert
	 * non-PDF files on the server instead of showing the HTML viewer.
	 */
	private static final int[] FEATURES = {54, 13, 39, 76, 77, 7};

	static final class Session {
		final String id;
		volatile long lastUse = System.currentTimeMillis();
		volatile String user;
		volatile byte[] sessionKey;
		final Set<String> grantedDocuments = Collections.synchronizedSet(new HashSet<>());

		Session(String id) {
			this.id = id;
		}
	}

	static final class RefreshToken {
		final String user;
		final String deviceId;
		final long expires;
		volatile boolean terminated;

		RefreshToken(String user, String deviceId, long expires) {
			this.user = user;
			this.deviceId = deviceId;
			this.expires = expires;
		}
	}

	static final class Conversion {
		volatile int code = 2;
		volatile byte[] result;
		volatile int pages;
	}

	/** An ASC failure carrying the return-value to answer with. */
	static final class Refusal extends Exception {
		final int code;

		Refusal(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final SecureRandom random = new SecureRandom();
	private final Map<String, Session> sessions = new ConcurrentHashMap<>();
	private final Map<String, RefreshToken> refreshTokens = new ConcurrentHashMap<>();
	private final Map<String, Conversion> conversions = new ConcurrentHashMap<>();
	private final DocumentStore store;
	private final String serverId;
	private final String loginPassword;
	private final KeyPair serverKeys;
	private final PublicKey clientKey;
	private final HttpsServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private int requestCounter;

	public PolicyServer(int port) throws IOException, GeneralSecurityException {
		this(port, new DocumentStore());
	}

	public PolicyServer(int port, DocumentStore store) throws IOException, GeneralSecurityException {
		this.store = store;
		this.serverId = serverIdSetting();
		this.loginPassword = System.getProperty("stubs.login.password", "password");
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048, random);
		this.serverKeys = generator.generateKeyPair();
		this.clientKey = StubKeys.clientPublicKey();
		this.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(StubKeys.serverSslContext()));
		server.createContext("/", this::handle);
		server.setExecutor(executor);
	}

	public static String serverIdSetting() {
		return System.getProperty("stubs.psid", DEFAULT_SERVER_ID);
	}

	public PolicyServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The server URL to put into protected files: https://localhost:port. */
	public String getUrl() {
		return "https://localhost:" + getPort();
	}

	public String getServerId() {
		return serverId;
	}

	public DocumentStore getStore() {
		return store;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		PolicyServer server = new PolicyServer(port).start();
		System.out.println("policy-server stand-in at " + server.getUrl() + " (server id \"" + server.serverId + "\", store "
				+ server.store.getDir().getAbsolutePath() + ")");
	}

	// ------------------------------------------------------------------ dispatch

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getRawPath();
			String plainPath = path.contains(";") ? path.substring(0, path.indexOf(';')) : path;
			String method = exchange.getRequestMethod();
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if ("POST".equals(method) && contentType != null && contentType.toLowerCase().startsWith("text/xml")) {
				handleXml(exchange);
			} else if (plainPath.endsWith("/AndroidRequestGateway.do") && "POST".equals(method)) {
				handleGateway(exchange);
			} else if (plainPath.endsWith("/AndroidUploadFile.do")) {
				handleUpload(exchange);
			} else {
				handlePage(exchange, plainPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain; charset=UTF-8", ("server error: " + e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private static byte[] readBody(HttpExchange exchange) throws IOException {
		try (InputStream in = exchange.getRequestBody()) {
			return in.readAllBytes();
		}
	}

	/** The session id from the JSESSIONID cookie, a ;jsessionid= path parameter or a psp_session_token/jsessionid parameter. */
	private static String sessionIdOf(HttpExchange exchange, Map<String, String> params) {
		String cookies = String.join(";", exchange.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList()));
		for (String part : cookies.split(";")) {
			String p = part.trim();
			if (p.startsWith("JSESSIONID=") && !p.equals("JSESSIONID=null")) {
				return p.substring(11);
			}
		}
		String path = exchange.getRequestURI().getRawPath();
		int at = path.toLowerCase().indexOf(";jsessionid=");
		if (at >= 0) {
			return path.substring(at + 12);
		}
		if (params != null) {
			if (params.get("psp_session_token") != null) {
				return params.get("psp_session_token");
			}
			return params.get("jsessionid");
		}
		return null;
	}

	/** The live session of this id (touched), or null when unknown or timed out. */
	private Session liveSession(String id) {
		if (id == null) {
			return null;
		}
		Session session = sessions.get(id);
		if (session == null) {
			return null;
		}
		long now = System.currentTimeMillis();
		if (now - session.lastUse > SESSION_TIMEOUT_SECONDS * 1000) {
			sessions.remove(id);
			return null;
		}
		session.lastUse = now;
		return session;
	}

	private String newId(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return ProtectedFileMaker.hex(b).toUpperCase();
	}

	// ------------------------------------------------------------------ XML API

	private void handleXml(HttpExchange exchange) throws Exception {
		String body = new String(readBody(exchange), StandardCharsets.UTF_16LE);
		if (body.startsWith("\uFEFF")) {
			body = body.substring(1);
		}
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(body)));
			root = doc.getDocumentElement();
		} catch (Exception e) {
			send(exchange, 400, "text/plain", "not XML".getBytes(StandardCharsets.UTF_8));
			return;
		}
		int type = parseInt(text(root, "request-type"), -1);
		Session session = liveSession(sessionIdOf(exchange, null));
		if (type == 5) {
			if (session == null) {
				session = new Session(newId(16));
				sessions.put(session.id, session);
			}
			exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session.id + "; Path=/; Secure; HttpOnly");
		}
		String reply;
		try {
			reply = answer(type, root, session);
		} catch (Refusal r) {
			reply = status(type, r.code, r.getMessage(), "");
		}
		send(exchange, 200, "text/xml; charset=UTF-16LE", reply.getBytes(StandardCharsets.UTF_16LE));
	}

	private String answer(int type, Element root, Session session) throws Exception {
		if (type != 5 && session == null) {
			if (type == 2) {
				// Not signed in: a reply without login-context.
				return status(type, OK, "", "");
			}
			throw new Refusal(ERR_NOT_SIGNED_IN, "No session; ping first.");
		}
		switch (type) {
			case 5:
				return status(type, OK, "", "<ps-id>" + esc(serverId) + "</ps-id><session-time-out>" + SESSION_TIMEOUT_SECONDS
						+ "</session-time-out>" + loginContext(session) + features() + COMPONENT_CONFIGURATIONS);
			case 2:
				return status(type, OK, "", loginContext(session));
			case 6:
				sessions.remove(session.id);
				return status(type, OK, "", "");
			case 98:
				return status(type, OK, "", sessionKey(session));
			case 94: {
				byte[] requestKey = requestKey(root, session);
				requireSignedIn(session);
				String token = issueToken(session.user, text(root, "device-id"));
				return status(type, OK, "", "<refresh-token>" + requestData(requestKey, token.getBytes(StandardCharsets.UTF_16LE)) + "</refresh-token>");
			}
			case 95: {
				byte[] requestKey = requestKey(root, session);
				String presented = new String(openRequestData(child(root, "refresh-token"), requestKey), StandardCharsets.UTF_16LE);
				RefreshToken token = checkToken(presented, text(root, "device-id"));
				token.terminated = true;
				session.user = token.user;
				String next = issueToken(token.user, token.deviceId);
				return status(type, OK, "", loginContext(session) + "<refresh-token>"
						+ requestData(requestKey, next.getBytes(StandardCharsets.UTF_16LE)) + "</refresh-token>");
			}
			case 96: {
				byte[] requestKey = requestKey(root, session);
				String presented = new String(openRequestData(child(root, "refresh-token"), requestKey), StandardCharsets.UTF_16LE);
				RefreshToken token = refreshTokens.get(presented);
				if (token == null) {
					throw new Refusal(ERR_SAUTH, "Unknown refresh token.");
				}
				token.terminated = true;
				return status(type, OK, "", "");
			}
			case 39:
			case 57: {
				byte[] requestKey = requestKey(root, session);
				requireSignedIn(session);
				DocumentStore.Document document = store.find(text(child(root, "file-details"), "file-id"));
				if (document == null) {
					throw new Refusal(ERR_UNKNOWN_DOCUMENT, "The document is not known to this server.");
				}
				if (type == 39 && document.rightsRequest && !session.grantedDocuments.contains(document.fileId)) {
					throw new Refusal(ERR_RIGHTS_REQUEST, "You have no rights to open this document; request access.");
				}
				String keys = "<data-enc-key><key>" + b64(rsa(Cipher.ENCRYPT_MODE, clientKey, document.key)) + "</key><key-digest>"
						+ b64(sha1(document.key)) + "</key-digest><online>true</online></data-enc-key>";
				String details = "<encryption-details-x><algo>2</algo><key-length>16</key-length><block-length>16</block-length><keys>"
						+ requestData(requestKey, ("<data-enc-keys>" + keys + "</data-enc-keys>").getBytes(StandardCharsets.UTF_16LE))
						+ "</keys></encryption-details-x>";
				return status(type, OK, "", type == 39 ? details + watermark(session, document) : details);
			}
			default:
				throw new Refusal(ERR_BAD_REQUEST, "Unsupported request type " + type + ".");
		}
	}

	private String status(int type, int returnValue, String message, String body) {
		int id;
		synchronized (this) {
			id = ++requestCounter;
		}
		return "<response><request-type>" + type + "</request-type><request-id>" + id + "</request-id><request-status><return-value>"
				+ returnValue + "</return-value><error-message>" + esc(message) + "</error-message><display-message>" + esc(message)
				+ "</display-message></request-status>" + body + "</response>";
	}

	private static void requireSignedIn(Session session) throws Refusal {
		if (session.user == null) {
			throw new Refusal(ERR_NOT_SIGNED_IN, "Please sign in.");
		}
	}

	private String loginContext(Session session) {
		if (session == null || session.user == null) {
			return "";
		}
		return "<login-context><credential-type>1</credential-type><role>1</role><protection-allowed>false</protection-allowed></login-context>";
	}

	/** Component configuration of PING for the app's component id: the app may unprotect (reader menu item "unprotectopen"). */
	private static final String COMPONENT_CONFIGURATIONS = "<component-configurations><schema-version>1</schema-version>"
			+ "<component-configuration><component-configuration><id>com.obdetor.filesecure.android.lite</id><name>lite</name><params>"
			+ "<param><param><name>AllowUnprotectedOpen</name><value>1</value></param></param>"
			+ "</params></component-configuration></component-configuration></component-configurations>";

	private static String features() {
		StringBuilder sb = new StringBuilder("<supported-features>");
		String setting = System.getProperty("stubs.features");
		for (int id : setting == null ? FEATURES : Arrays.stream(setting.split(",")).mapToInt(f -> Integer.parseInt(f.trim())).toArray()) {
			sb.append("<supported-feature><supported-feature>").append(id).append("</supported-feature></supported-feature>");
		}
		return sb.append("</supported-features>").toString();
	}

	/** Watermark of OPEN: only the elements the app's WatermarkConfig maps by its field aliases, and the lines. */
	private static String watermark(Session session, DocumentStore.Document document) {
		return "<watermark><template-id>1</template-id><image-name></image-name><font-face>sans-serif</font-face><lines><line1>"
				+ esc(session.user) + "</line1><line2>" + esc(document.name) + "</line2></lines></watermark>";
	}

	private String issueToken(String user, String deviceId) {
		String token = newId(24);
		refreshTokens.put(token, new RefreshToken(user, deviceId, System.currentTimeMillis() + REFRESH_TOKEN_SECONDS * 1000));
		return token;
	}

	private RefreshToken checkToken(String presented, String deviceId) throws Refusal {
		RefreshToken token = refreshTokens.get(presented);
		if (token == null) {
			throw new Refusal(ERR_SAUTH, "Unknown refresh token.");
		}
		if (token.terminated) {
			throw new Refusal(ERR_SAUTH, "The refresh token was terminated.");
		}
		if (System.currentTimeMillis() > token.expires) {
			throw new Refusal(ERR_SAUTH, "The refresh token expired.");
		}
		if (token.deviceId != null && deviceId != null && !token.deviceId.equals(deviceId)) {
			throw new Refusal(ERR_SAUTH, "The refresh token belongs to another device.");
		}
		return token;
	}

	/** Expires a refresh token at once (tests of the expired-token path). */
	public void expireRefreshToken(String token) {
		RefreshToken old = refreshTokens.get(token);
		if (old != null) {
			refreshTokens.put(token, new RefreshToken(old.user, old.deviceId, 0));
		}
	}

	// ------------------------------------------------------------------ ASC key exchange

	/** GET_SESSION_KEY: the server public key and a fresh session key, both for the client key. */
	private String sessionKey(Session session) throws GeneralSecurityException {
		RSAPublicKey pub = (RSAPublicKey) serverKeys.getPublic();
		byte[] keyXml = ("<RSAKeyValue><Modulus>" + pub.getModulus().toString(16).toUpperCase() + "</Modulus><Exponent>"
				+ pub.getPublicExponent().toString(16).toUpperCase() + "</Exponent></RSAKeyValue>").getBytes(StandardCharsets.UTF_16LE);
		byte[] ks = new byte[16];
		random.nextBytes(ks);
		session.sessionKey = ks;
		// The session key is first transformed with the server private key (the client undoes it with the public key).
		byte[] signed = rsa(Cipher.ENCRYPT_MODE, serverKeys.getPrivate(), ks);
		int modulusBytes = (pub.getModulus().bitLength() + 7) / 8;
		return "<server-key><pki-key-pair><pub-key><algo>5</algo><key-length>" + modulusBytes
				+ "</key-length><padding>PKCS1Padding</padding><chaining-mode>ECB</chaining-mode><key><client_pub-data>"
				+ ascBlock(toClient(keyXml), keyXml) + "</client_pub-data></key></pub-key></pki-key-pair></server-key>"
				+ "<session-key><symmetric-key><algo>2</algo><key-length>16</key-length><block-length>16</block-length><key>"
				+ "<client_pub-server_pri-data>" + ascBlock(toClient(signed), ks) + "</client_pub-server_pri-data></key>"
				+ "</symmetric-key></session-key>";
	}

	/** RSA-encrypts for the client key in pieces of at most 245 bytes, each giving one 256-byte block. */
	private byte[] toClient(byte[] plain) throws GeneralSecurityException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int piece = ((RSAPublicKey) clientKey).getModulus().bitLength() / 8 - 11;
		for (int start = 0; start < plain.length; start += piece) {
			out.writeBytes(rsa(Cipher.ENCRYPT_MODE, clientKey, Arrays.copyOfRange(plain, start, Math.min(plain.length, start + piece))));
		}
		return out.toByteArray();
	}

	private static String ascBlock(byte[] data, byte[] plain) {
		return "<ver>1</ver><data>" + b64(data) + "</data><digest>" + b64(sha1(plain)) + "</digest><size>" + plain.length + "</size>";
	}

	/** The request key (Kr) of an ASC request, decrypted with the session key. */
	private byte[] requestKey(Element root, Session session) throws Refusal {
		if (session.sessionKey == null) {
			throw new Refusal(ERR_ASC, "No session key; get one first.");
		}
		Element data = child(child(root, "request-key"), "session-data");
		return openBlock(data, session.sessionKey);
	}

	private static byte[] openRequestData(Element parent, byte[] requestKey) throws Refusal {
		return openBlock(child(parent, "request-data"), requestKey);
	}

	/** Decrypts an ASC data block (ver, data, digest, size) with an AES key; truncates to size and checks SHA-1. */
	private static byte[] openBlock(Element block, byte[] key) throws Refusal {
		try {
			if (block == null || !"1".equals(text(block, "ver"))) {
				throw new Refusal(ERR_ASC_DECRYPT, "Missing or unsupported data block.");
			}
			byte[] plain = ProtectedFileMaker.aes(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(text(block, "data").trim()));
			int size = Integer.parseInt(text(block, "size").trim());
			if (size > plain.length) {
				throw new Refusal(ERR_ASC_DECRYPT, "Data block shorter than its size.");
			}
			plain = Arrays.copyOf(plain, size);
			if (!MessageDigest.isEqual(sha1(plain), Base64.getDecoder().decode(text(block, "digest").trim()))) {
				throw new Refusal(ERR_ASC_DECRYPT, "Data block digest mismatch.");
			}
			return plain;
		} catch (Refusal r) {
			throw r;
		} catch (Exception e) {
			throw new Refusal(ERR_ASC_DECRYPT, "Data block cannot be decrypted.");
		}
	}

	/** A request-data block (plain encrypted with the request key). */
	private static String requestData(byte[] requestKey, byte[] plain) throws GeneralSecurityException {
		return "<request-data>" + ascBlock(ProtectedFileMaker.aes(Cipher.ENCRYPT_MODE, requestKey, ProtectedFileMaker.pad16(plain)), plain)
				+ "</request-data>";
	}

	private static byte[] rsa(int mode, java.security.Key key, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(mode, key);
		return cipher.doFinal(data);
	}

	// ------------------------------------------------------------------ web-connect gateway

	private void handleGateway(HttpExchange exchange) throws Exception {
		Map<String, String> form = parseForm(new String(readBody(exchange), StandardCharsets.UTF_8));
		Session session = liveSession(sessionIdOf(exchange, null));
		if (session == null || session.user == null) {
			gatewayReply(exchange, ERR_NOT_SIGNED_IN, "Please sign in.", "");
			return;
		}
		String fileId = form.get("fileId");
		String hash = form.get("fileHash");
		Conversion conversion = conversions.get(fileId + "/" + hash);
		switch (parseInt(form.get("psp_request_type"), -1)) {
			case 2:
				gatewayReply(exchange, 0, "", "<file-found>" + (conversion != null ? 1 : 0) + "</file-found>");
				return;
			case 3:
				if (conversion == null) {
					gatewayReply(exchange, 0, "", "<process-status><code>4</code><description>No such upload.</description><value>0</value></process-status>");
				} else {
					gatewayReply(exchange, 0, "", "<process-status><code>" + conversion.code + "</code><description>"
							+ (conversion.code == 3 ? "complete" : conversion.code == 4 ? "conversion failed" : "processing")
							+ "</description><value>" + (conversion.code == 3 ? 100 : 0) + "</value></process-status><page-count>"
							+ conversion.pages + "</page-count>");
				}
				return;
			case 4:
				if (conversion == null || conversion.result == null) {
					send(exchange, 404, "text/plain", "not converted".getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 200, "application/octet-stream", conversion.result);
				}
				return;
			default:
				gatewayReply(exchange, ERR_BAD_REQUEST, "Unsupported gateway request.", "");
		}
	}

	private void handleUpload(HttpExchange exchange) throws Exception {
		Session session = liveSession(sessionIdOf(exchange, null));
		if (session == null || session.user == null) {
			gatewayReply(exchange, ERR_NOT_SIGNED_IN, "Please sign in.", "");
			return;
		}
		Map<String, byte[]> parts = parseMultipart(exchange.getRequestHeaders().getFirst("Content-Type"), readBody(exchange));
		String fileId = parts.containsKey("fileId") ? new String(parts.get("fileId"), StandardCharsets.UTF_8) : null;
		String hash = parts.containsKey("fileHash") ? new String(parts.get("fileHash"), StandardCharsets.UTF_8) : null;
		byte[] uploaded = parts.get("uploadedFile");
		DocumentStore.Document document = store.find(fileId);
		if (document == null || uploaded == null) {
			gatewayReply(exchange, ERR_UNKNOWN_DOCUMENT, "The document is not known to this server.", "");
			return;
		}
		Conversion conversion = new Conversion();
		conversions.put(fileId + "/" + hash, conversion);
		executor.execute(() -> convert(conversion, document, uploaded));
		gatewayReply(exchange, 0, "", "");
	}

	/** "Converts" an uploaded protected document: a one-page PDF naming it, protected with the document's key. */
	private void convert(Conversion conversion, DocumentStore.Document document, byte[] uploaded) {
		try {
			String header = ProtectedFileMaker.readHeader(uploaded);
			if (header == null || !header.contains("<file-id>" + esc(document.fileId) + "</file-id>")) {
				conversion.code = 4;
				return;
			}
			byte[] pdf = SimplePdf.make(document.name, "Converted by the policy-server stand-in. Original size: " + document.size + " bytes.");
			ProtectedFileMaker maker = new ProtectedFileMaker(urlFromHeader(header), serverId, store);
			conversion.result = maker.build(pdf, document.fileId, document.key);
			conversion.pages = 1;
			conversion.code = 3;
		} catch (Exception e) {
			e.printStackTrace();
			conversion.code = 4;
		}
	}

	private String urlFromHeader(String header) {
		int start = header.indexOf("<string>");
		int end = header.indexOf("</string>");
		return start >= 0 && end > start ? header.substring(start + 8, end) : getUrl();
	}

	private static void gatewayReply(HttpExchange exchange, int code, String message, String body) throws IOException {
		String xml = "<fs-android-response><status><code>" + code + "</code><error-message>" + esc(message) + "</error-message><display-message>"
				+ esc(message) + "</display-message></status>" + body + "</fs-android-response>";
		send(exchange, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	static Map<String, byte[]> parseMultipart(String contentType, byte[] body) {
		Map<String, byte[]> parts = new LinkedHashMap<>();
		if (contentType == null || !contentType.contains("boundary=")) {
			return parts;
		}
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
		if (boundary.contains(";")) {
			boundary = boundary.substring(0, boundary.indexOf(';'));
		}
		boundary = boundary.trim().replace("\"", "");
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
			if (headersEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			int nameAt = headers.indexOf("name=\"");
			if (nameAt >= 0) {
				String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
				parts.put(name, Arrays.copyOfRange(body, headersEnd + 4, next));
			}
			pos = next + 2;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static Map<String, String> parseForm(String s) {
		Map<String, String> map = new LinkedHashMap<>();
		if (s == null || s.isEmpty()) {
			return map;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			map.putIfAbsent(key, value);
		}
		return map;
	}

	// ------------------------------------------------------------------ web pages

	private void handlePage(HttpExchange exchange, String path) throws Exception {
		Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
		if ("POST".equals(exchange.getRequestMethod())) {
			parseForm(new String(readBody(exchange), StandardCharsets.UTF_8)).forEach(params::put);
		}
		if (path.endsWith("/PSMobileResponse.do")) {
			page(exchange, "Signed in", "<p id=\"signed-in\">You are signed in. You can return to the app.</p>");
			return;
		}
		String sessionId = sessionIdOf(exchange, params);
		Session session = liveSession(sessionId);
		int type = parseInt(params.get("psp_request_type"), 1);
		if (session == null) {
			page(exchange, "Session expired", "<p>The session is unknown or has expired. Open the document again.</p>");
			return;
		}
		switch (type) {
			case 2: {
				String user = params.getOrDefault("username", "").trim();
				if (user.isEmpty() || !loginPassword.equals(params.get("password"))) {
					loginPage(exchange, session, "The user name or password is wrong.");
					return;
				}
				session.user = user;
				exchange.getResponseHeaders().set("Location", "/PSMobileResponse.do?psp_status=1");
				send(exchange, 303, "text/html; charset=UTF-8", new byte[0]);
				return;
			}
			case 14:
			case 16: {
				if (session.user == null) {
					loginPage(exchange, session, "");
					return;
				}
				String fileId = params.get("psp_selected_file_id");
				DocumentStore.Document document = store.find(fileId);
				if (document == null) {
					page(exchange, "Request access", "<p>The document is not known to this server.</p>");
				} else if (type == 16) {
					session.grantedDocuments.add(document.fileId);
					page(exchange, "Request access", "<p id=\"granted\">Access to " + esc(document.name)
							+ " has been granted. Close this page and open the document again.</p>");
				} else {
					page(exchange, "Request access", "<p>You need permission to open <b>" + esc(document.name) + "</b>.</p>"
							+ "<form method=\"post\" action=\"/PSMobileWebRequestHandler.do;jsessionid=" + esc(session.id) + "\">"
							+ "<input type=\"hidden\" name=\"psp_request_type\" value=\"16\">"
							+ "<input type=\"hidden\" name=\"psp_session_token\" value=\"" + esc(session.id) + "\">"
							+ "<input type=\"hidden\" name=\"psp_selected_file_id\" value=\"" + esc(document.fileId) + "\">"
							+ "<label>Reason <input name=\"reason\"></label> <button type=\"submit\">Request access</button></form>");
				}
				return;
			}
			case 15: {
				if (session.user == null) {
					loginPage(exchange, session, "");
					return;
				}
				DocumentStore.Document document = store.find(params.get("psp_selected_file_id"));
				if (document == null) {
					page(exchange, "Document", "<p>The document is not known to this server.</p>");
				} else {
					page(exchange, esc(document.name), "<h1>" + esc(document.name) + "</h1><p>Size: " + document.size
							+ " bytes.</p><p class=\"watermark\">" + esc(session.user) + "</p>");
				}
				return;
			}
			default:
				loginPage(exchange, session, "");
		}
	}

	private void loginPage(HttpExchange exchange, Session session, String error) throws IOException {
		page(exchange, "Sign in", (error.isEmpty() ? "" : "<p class=\"error\">" + esc(error) + "</p>")
				+ "<form method=\"post\" action=\"/PSMobileWebRequestHandler.do;jsessionid=" + esc(session.id) + "\">"
				+ "<input type=\"hidden\" name=\"psp_request_type\" value=\"2\">"
				+ "<input type=\"hidden\" name=\"psp_session_token\" value=\"" + esc(session.id) + "\">"
				+ "<p><label>User name <input name=\"username\" id=\"username\"></label></p>"
				+ "<p><label>Password <input type=\"password\" name=\"password\" id=\"password\"></label></p>"
				+ "<p><button type=\"submit\" id=\"signin\">Sign in</button></p></form>");
	}

	private static void page(HttpExchange exchange, String title, String body) throws IOException {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ title + "</title></head><body>" + body + "</body></html>";
		send(exchange, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	// ------------------------------------------------------------------ helpers

	static Element child(Element parent, String tag) {
		if (parent == null) {
			return null;
		}
		NodeList list = parent.getElementsByTagName(tag);
		return list.getLength() == 0 ? null : (Element) list.item(0);
	}

	static String text(Element parent, String tag) {
		Element e = child(parent, tag);
		return e == null ? null : e.getTextContent();
	}

	static int parseInt(String s, int fallback) {
		try {
			return s == null ? fallback : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	static String b64(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	static byte[] sha1(byte[] data) {
		return ProtectedFileMaker.sha1(data);
	}

	static String esc(String s) {
		return s == null ? "" : ProtectedFileMaker.escape(s);
	}
}
