package config;

/**
 * The app's version (shown in the menu, sent as the request header's lib-version) and its hidden
 * client id (clidBytes, read with StringResources.fromBytes).
 */
public class AppLogger {

	/** Version text shown after the "version" menu title; set at start-up. */
	public static String VERSION = "";

	/** Sent as lib-version in every request header. */
	public static String libVersion = "";

	/** This project's own client id, hidden in the form StringResources.fromBytes reads. */
	public static final byte[] clidBytes = {
			(byte) 0x3c, (byte) 0x28, (byte) 0x30, (byte) 0x70, (byte) 0x3f, (byte) 0x31, (byte) 0x04,
			(byte) 0x13, (byte) 0x0d, (byte) 0x0a, (byte) 0x00, (byte) 0x48, (byte) 0x05, (byte) 0x0b,
			(byte) 0x01, (byte) 0x0c, (byte) 0x04, (byte) 0x1f, (byte) 0x41, (byte) 0x5d, (byte) 0x5f
	};

	/** The package's version name. */
	public static void setAppVersion(String version) {
		VERSION = version;
		libVersion = version;
	}
}
