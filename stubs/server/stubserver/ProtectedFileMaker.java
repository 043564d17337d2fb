/* Stand-in, not product code: part of the policy-server replacement made for this project (see the class comment). */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Maker of protected files for the policy-server stand-in (test tool, not the product's). From a plain file it
 * writes the binary format the app reads (FileSecureHelper / DecryptTask): at a signature offset S taken from
 * app.format.HeaderOffsets, the 64-byte app.format.HeaderSignature (both the app's own, read
 * reflectively), the little-endian info block at S+64, the
 * header (UTF-16LE XML naming the document id, the server id and the server URL, AES under the header key) at
 * S+1024, and the content AES-encrypted with a fresh document key from S+4096 to the end; the file is made longer
 * than 61440 bytes by choosing S. It can also wrap that file in HTML hidden fields (the HiddenFieldBuilder markers):
 * field fileContent(0) holds the 4096-byte header block (signature, info, header) Base64, fileContent(1..n) the
 * binary protected file in Base64 sections. The document key is registered in the {@link DocumentStore}.
 *
 * Usage: java ... stubserver.ProtectedFileMaker [--url https://localhost:8443] [--html] [--rar] in out
 * (the URL also comes from -Dstubs.server.url).
 */
public final class ProtectedFileMaker {

	public static final int HEADER_BLOCK = 4096;
	public static final int MIN_LENGTH = 61440;
	public static final int SECTION = 48 * 1024;

	private final String serverUrl;
	private final String serverId;
	private final DocumentStore store;
	private final SecureRandom random = new SecureRandom();

	public ProtectedFileMaker(String serverUrl, String serverId, DocumentStore store) {
		this.serverUrl = serverUrl;
		this.serverId = serverId;
		this.store = store;
	}

	public ProtectedFileMaker(String serverUrl) {
		this(serverUrl, PolicyServer.serverIdSetting(), new DocumentStore());
	}

	/** Protects plain bytes under a new document id, registering its key; returns the protected file's bytes. */
	public byte[] protect(byte[] plain, String name, boolean rightsRequest) throws IOException, GeneralSecurityException {
		byte[] key = new byte[16];
		random.nextBytes(key);
		String fileId = newFileId();
		store.register(fileId, key, name, plain.length, rightsRequest);
		return build(plain, fileId, key);
	}

	public String newFileId() {
		byte[] id = new byte[12];
		random.nextBytes(id);
		StringBuilder sb = new StringBuilder("D");
		for (byte b : id) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}

	/** The binary protected container of plain content under an existing document id and key. */
	public byte[] build(byte[] plain, String fileId, byte[] key) throws GeneralSecurityException {
		byte[] content = aes(Cipher.ENCRYPT_MODE, key, pad16(plain));
		int offset = -1;
		for (int candidate : offsets()) {
			if (candidate > 0 && (long) candidate + HEADER_BLOCK + content.length > MIN_LENGTH) {
				offset = candidate;
				break;
			}
		}
		if (offset < 0) {
			throw new IllegalArgumentException("no signature offset in HeaderOffsets makes the file longer than " + MIN_LENGTH);
		}
		byte[] out = new byte[offset + HEADER_BLOCK + content.length];
		// Bytes before S are a random cover, so no earlier probed offset carries the signature by chance.
		byte[] cover = new byte[offset];
		random.nextBytes(cover);
		System.arraycopy(cover, 0, out, 0, offset);
		System.arraycopy(headerBlock(fileId, plain.length, offset, out.length), 0, out, offset, HEADER_BLOCK);
		System.arraycopy(content, 0, out, offset + HEADER_BLOCK, content.length);
		return out;
	}

	/** Signature, info block and encrypted header: the 4096 bytes from the signature offset. */
	public byte[] headerBlock(String fileId, long size, int offset, int fileLength) throws GeneralSecurityException {
		String xml = "<header><ps-id>" + escape(serverId) + "</ps-id><file-id>" + escape(fileId) + "</file-id><file-size>"
				+ size + "</file-size><fv>1</fv><cvc>1</cvc><urls><url><string>" + escape(serverUrl)
				+ "</string></url></urls></header>";
		byte[] header = aes(Cipher.ENCRYPT_MODE, StubKeys.headerKey(), zeroPad16(xml.getBytes(StandardCharsets.UTF_16LE)));
		if (header.length > HEADER_BLOCK - 1024) {
			throw new IllegalArgumentException("header longer than 3072 bytes");
		}
		byte[] block = new byte[HEADER_BLOCK];
		byte[] signature = signature();
		System.arraycopy(signature, 0, block, 0, 64);
		ByteBuffer info = ByteBuffer.wrap(block, 64, 960).order(ByteOrder.LITTLE_ENDIAN);
		info.putInt(0);                      // index
		info.putInt(HEADER_BLOCK);           // block size
		info.putInt(header.length);          // total length of the encrypted header
		info.put(new byte[40]);              // payload
		info.putInt(offset + HEADER_BLOCK);  // start of the content
		info.putInt(fileLength);             // end of the content
		info.putInt(0);                      // flags
		info.putInt(1);                      // count
		System.arraycopy(header, 0, block, 1024, header.length);
		return block;
	}

	/** The HTML-wrapped variant of a binary protected file. */
	public String wrapHtml(byte[] protectedFile, String name) {
		int offset = signatureOffset(protectedFile);
		byte[] block = new byte[HEADER_BLOCK];
		System.arraycopy(protectedFile, offset, block, 0, HEADER_BLOCK);
		Base64.Encoder b64 = Base64.getEncoder();
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Protected document</title></head><body>\n"
				+ "<p>This document is protected. Open it with the viewer app.</p>\n<form>\n");
		html.append(hidden("version", "sec_file_ver", "1"));
		html.append(hidden("backwardVersion", "sec_backward_version", "1"));
		html.append(hidden("fileName", "sec_fs_file_org_name", name));
		html.append(hidden("fileSize", "sec_fs_file_size", Integer.toString(protectedFile.length)));
		html.append(hidden("irmAware", "sec_fs_irm_aware", "1"));
		html.append(hidden("storageID", "sec_storage_id", "0"));
		html.append(hidden("digest", "sec_fs_file_data_digest", hex(sha1(protectedFile))));
		html.append(hidden("fileContent(0)", "sec_fs_data_0_num", b64.encodeToString(block)));
		for (int start = 0, n = 1; start < protectedFile.length; start += SECTION, n++) {
			int end = Math.min(protectedFile.length, start + SECTION);
			byte[] part = new byte[end - start];
			System.arraycopy(protectedFile, start, part, 0, part.length);
			html.append(hidden("fileContent(" + n + ")", "sec_fs_data_" + n + "_num", b64.encodeToString(part)));
		}
		return html.append("</form>\n</body></html>\n").toString();
	}

	/** The first offset of HeaderOffsets carrying the signature, or -1 (as the app's findSignatureOffset). */
	public static int signatureOffset(byte[] file) {
		if (file.length <= MIN_LENGTH) {
			return -1;
		}
		for (int offset : offsets()) {
			if (offset >= file.length) {
				break;
			}
			boolean match = offset + 64 <= file.length;
			for (int i = 0; match && i < 64; i++) {
				match = file[offset + i] == signature()[i];
			}
			if (match) {
				return offset;
			}
		}
		return -1;
	}

	/** The header XML of a protected file (decrypted with the header key), or null. */
	public static String readHeader(byte[] file) throws GeneralSecurityException {
		int offset = signatureOffset(file);
		if (offset < 0) {
			return null;
		}
		int length = ByteBuffer.wrap(file, offset + 64 + 8, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
		byte[] enc = new byte[length];
		System.arraycopy(file, offset + 1024, enc, 0, length);
		String xml = new String(aes(Cipher.DECRYPT_MODE, StubKeys.headerKey(), enc), StandardCharsets.UTF_16LE);
		int end = xml.lastIndexOf("</header>");
		return end < 0 ? null : xml.substring(0, end + 9);
	}

	/** app.format.HeaderOffsets.offsets (read reflectively, so this tool compiles apart from the app). */
	public static int[] offsets() {
		return (int[]) appStatic("app.format.HeaderOffsets", "offsets");
	}

	/** app.format.HeaderSignature.signature, the 64 bytes at the signature offset. */
	public static byte[] signature() {
		return (byte[]) appStatic("app.format.HeaderSignature", "signature");
	}

	private static Object appStatic(String className, String field) {
		try {
			java.lang.reflect.Field f = Class.forName(className).getDeclaredField(field);
			f.setAccessible(true);
			return f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("the app's " + className + "." + field + " is needed", e);
		}
	}

	private static String hidden(String id, String marker, String value) {
		return "<input type=\"hidden\" name=\"" + id + "\" value=\"" + marker + escape(value) + marker + "\"></input>\n";
	}

	static byte[] aes(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}

	/** PKCS#7-style padding (a whole block of 16s for block-aligned input), which the app's CryptUtil.unpad removes. */
	static byte[] pad16(byte[] data) {
		int pad = 16 - data.length % 16;
		byte[] out = new byte[data.length + pad];
		System.arraycopy(data, 0, out, 0, data.length);
		for (int i = data.length; i < out.length; i++) {
			out[i] = (byte) pad;
		}
		return out;
	}

	static byte[] zeroPad16(byte[] data) {
		byte[] out = new byte[(data.length + 15) / 16 * 16];
		System.arraycopy(data, 0, out, 0, data.length);
		return out;
	}

	static byte[] sha1(byte[] data) {
		try {
			return java.security.MessageDigest.getInstance("SHA-1").digest(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static void main(String[] args) throws Exception {
		String url = System.getProperty("stubs.server.url", "https://localhost:" + PolicyServer.DEFAULT_PORT);
		boolean html = false;
		boolean rar = false;
		int i = 0;
		for (; i < args.length && args[i].startsWith("--"); i++) {
			if (args[i].equals("--url")) {
				url = args[++i];
			} else if (args[i].equals("--html")) {
				html = true;
			} else if (args[i].equals("--rar")) {
				rar = true;
			} else {
				throw new IllegalArgumentException("unknown option " + args[i]);
			}
		}
		if (args.length - i != 2) {
			System.err.println("usage: ProtectedFileMaker [--url https://localhost:PORT] [--html] [--rar] <plain file> <out file>");
			System.exit(2);
		}
		File in = new File(args[i]);
		File out = new File(args[i + 1]);
		ProtectedFileMaker maker = new ProtectedFileMaker(url);
		byte[] protectedFile = maker.protect(Files.readAllBytes(in.toPath()), in.getName(), rar);
		if (html) {
			Files.write(out.toPath(), maker.wrapHtml(protectedFile, in.getName()).getBytes(StandardCharsets.UTF_8));
		} else {
			Files.write(out.toPath(), protectedFile);
		}
		System.out.println(out + " (server " + url + ", store " + maker.store.getDir() + ")");
	}
}
