/*
 * Holds mutable static version text and a fixed client id; VERSION and libVersion stay empty
 * strings until setAppVersion runs.
 */
package config;

/**
 * The app's version (shown in the menu, sent as the request header's lib-version) and its client
 * id (clidBytes, sent as the request header's clid).
 */
public class AppVersion {

	/** Version text shown after the "version" menu title; set at start-up. */
	public static String VERSION = "";

	/** Sent as lib-version in every request header. */
	public static String libVersion = "";

	/** The client id. */
	public static final byte[] clidBytes = {
			(byte) 0x00, (byte) 0x48, (byte) 0x18, (byte) 0xec, (byte) 0xae, (byte) 0x0f, (byte) 0x0d, (byte) 0x9e,
			(byte) 0x6a, (byte) 0xa7, (byte) 0x5a, (byte) 0xd6, (byte) 0x65, (byte) 0xab, (byte) 0xa6, (byte) 0x76
	};

	/** The package's version name. */
	public static void setAppVersion(String version) {
		// Both fields get the same text, so after this call the menu and the lib-version header
		// always agree.
		VERSION = version;
		libVersion = version;
	}
}
