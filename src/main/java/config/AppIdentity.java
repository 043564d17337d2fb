package config;

/**
 * The app's hidden id, sent in the request header (app, client-key-meta).
 */
public class AppIdentity {

	/** This project's own app id, hidden in the form StringResources.fromBytes reads. */
	public static final byte[] appIdBytes = {
			(byte) 0x3c, (byte) 0x28, (byte) 0x30, (byte) 0x70, (byte) 0x3f, (byte) 0x31, (byte) 0x04,
			(byte) 0x13, (byte) 0x0d, (byte) 0x0a, (byte) 0x00, (byte) 0x48, (byte) 0x10, (byte) 0x0e,
			(byte) 0x0d, (byte) 0x1e, (byte) 0x0f, (byte) 0x19
	};
}
