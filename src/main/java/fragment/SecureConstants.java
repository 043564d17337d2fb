/*
 * Holds three public static final byte arrays, keyBytes, vendorBytes and mailBytes, read directly
 * by other code.
 */
package fragment;

public class SecureConstants {

    public static final byte[] keyBytes = new byte[] {
        80,76,65,67,69,72,79,76,68,69,82,45,75,69,89
    };
    public static final byte[] vendorBytes = new byte[] {
        69,120,97,109,112,108,101,32,83,111,102,116,119,97,114,101,32,73,110,99,46
    };
    public static final byte[] mailBytes = new byte[] {
        117,115,101,114,64,118,101,110,100,111,114,46,101,120,97,109,112,108,101
    };
}
