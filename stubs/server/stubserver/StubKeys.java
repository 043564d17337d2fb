/* Stand-in, not product code: part of the policy-server replacement made for this project (see the class comment). */
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in key material (made for this project by stubs/keys/make-keys.sh, shared with the ENC stand-in library,
 * which embeds the same files): the client RSA public key, the protected-file header AES key and the TLS identity of
 * the policy-server stand-in. The directory is the system property {@code stubs.keys}, else stubs/keys found from the
 * working directory upwards.
 */
public final class StubKeys {

	private StubKeys() {
	}

	public static File dir() {
		String configured = System.getProperty("stubs.keys");
		if (configured != null) {
			return new File(configured);
		}
		for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
			File candidate = new File(d, "stubs/keys");
			if (new File(candidate, "header.key").isFile()) {
				return candidate;
			}
		}
		throw new IllegalStateException("stubs/keys not found; set -Dstubs.keys=<dir>");
	}

	public static byte[] read(String name) {
		try {
			return Files.readAllBytes(new File(dir(), name).toPath());
		} catch (IOException e) {
			throw new IllegalStateException("cannot read key file " + name, e);
		}
	}

	/** AES key of the encrypted file header (PayloadType FILE_HEADER in the ENC library). */
	public static byte[] headerKey() {
		return read("header.key");
	}

	/** Public half of the client RSA-2048 pair whose private half only the ENC library holds. */
	public static PublicKey clientPublicKey() throws GeneralSecurityException {
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(read("client_rsa_public.der")));
	}

	/** TLS context with the server key and certificate (for localhost and 127.0.0.1, issued by the stand-in CA). */
	public static SSLContext serverSslContext() throws GeneralSecurityException, IOException {
		char[] password = new String(read("server.password"), StandardCharsets.US_ASCII).toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(dir(), "server.p12"))) {
			store.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}
}
