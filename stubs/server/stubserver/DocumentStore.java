/* Stand-in, not product code: part of the policy-server replacement made for this project (see the class comment). */
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.Properties;

/**
 * The store the protected-file maker and the policy-server stand-in share: one properties file per document id
 * holding its data key, original name, size and whether opening needs a rights request (RAR). The directory is the
 * system property {@code stubs.store}, else target/policy-store under the working directory.
 */
public final class DocumentStore {

	/** One registered document. */
	public static final class Document {
		public final String fileId;
		public final byte[] key;
		public final String name;
		public final long size;
		public final boolean rightsRequest;

		Document(String fileId, byte[] key, String name, long size, boolean rightsRequest) {
			this.fileId = fileId;
			this.key = key;
			this.name = name;
			this.size = size;
			this.rightsRequest = rightsRequest;
		}
	}

	private final File dir;

	public DocumentStore() {
		this(new File(System.getProperty("stubs.store", "target/policy-store")));
	}

	public DocumentStore(File dir) {
		this.dir = dir;
	}

	public File getDir() {
		return dir;
	}

	private File fileFor(String fileId) {
		if (fileId == null || !fileId.matches("[A-Za-z0-9_-]{1,64}")) {
			return null;
		}
		return new File(dir, fileId + ".properties");
	}

	public synchronized void register(String fileId, byte[] key, String name, long size, boolean rightsRequest) throws IOException {
		File file = fileFor(fileId);
		if (file == null) {
			throw new IllegalArgumentException("bad file id " + fileId);
		}
		dir.mkdirs();
		Properties p = new Properties();
		p.setProperty("key", Base64.getEncoder().encodeToString(key));
		p.setProperty("name", name);
		p.setProperty("size", Long.toString(size));
		p.setProperty("rar", Boolean.toString(rightsRequest));
		try (OutputStream out = new FileOutputStream(file)) {
			p.store(out, "document key of the policy-server stand-in");
		}
	}

	/** The document, or null when the id was never registered. */
	public synchronized Document find(String fileId) {
		File file = fileFor(fileId);
		if (file == null || !file.isFile()) {
			return null;
		}
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		} catch (IOException e) {
			return null;
		}
		return new Document(fileId, Base64.getDecoder().decode(p.getProperty("key")), p.getProperty("name"),
				Long.parseLong(p.getProperty("size", "0")), Boolean.parseBoolean(p.getProperty("rar", "false")));
	}
}
