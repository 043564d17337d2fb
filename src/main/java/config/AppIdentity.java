package config;

/**
 * The app's id, sent in the request header (app, client-key-meta).
 */
public class AppIdentity {

	/** The app id. */
	public static final byte[] appIdBytes = {
			(byte) 0x04, (byte) 0x06, (byte) 0x4d, (byte) 0x14, (byte) 0xbe, (byte) 0x5f, (byte) 0xd2, (byte) 0x91,
			(byte) 0x20, (byte) 0x81, (byte) 0xb0, (byte) 0xd6, (byte) 0xf5, (byte) 0xa5, (byte) 0x79, (byte) 0xee
	};
}
