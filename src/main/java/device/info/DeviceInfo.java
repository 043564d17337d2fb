/*
 * Gathers device facts into public static fields: model, OS version, a hardware address, the
 * Android ID and the IPv4 addresses. init must run before these fields are read. It fills them in
 * turn and then sets the flag that isInitialized reports. osName is fixed once, when the class
 * loads.
 */
package device.info;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Device context data
 */
public class DeviceInfo {
    public static String deviceModel;
    public static String osName;
    public static String osVersion;
    public static String macAddress;
    public static String androidId;
    public static ArrayList<String> ipAddresses;
    /**
     * Returned as the only entry when no other IPv4 address is found.
     */
    private static String loopbackAddress = "127.0.0.1";
    private static boolean initialized = false;

    static {
        osName = "Android";
    }

    private static String readAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Collects IP v4 addresses of the all network interfaces.
     * @return IP v4 Address of the device or loopback
     */
    private static ArrayList<String> collectIpAddresses(Context context){
        ArrayList<String> addresses = new ArrayList<>();

        try {
            // A SocketException stops the scan but keeps the addresses gathered up to that point.
            for (Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces(); enNetI.hasMoreElements(); ) {
                NetworkInterface netI = enNetI.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Loopback and IPv6 addresses are skipped, so only non-loopback IPv4 addresses
                    // are kept.
                    if (inetAddress.isLoopbackAddress() == false && inetAddress instanceof Inet4Address) {
                        addresses.add(inetAddress.getHostAddress());
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }

        // An empty result, from no matching address or an early exception, becomes the single
        // loopback entry.
        if(addresses.size() == 0){
            addresses.add(loopbackAddress);
        }

        return addresses;
    }

    private static String readMacAddress(Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        String wifiMac = info.getMacAddress();
        // When WifiManager gives no MAC, the Android ID fills macAddress, so the field then equals
        // androidId.
        if (wifiMac == null) {
            return readAndroidId(context);
        } else {
            return wifiMac;
        }
    }

    /**
     * Initialize device context with the available data.
     * @param context application context
     */
    public static void init(Context context) {
        deviceModel = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        macAddress = readMacAddress(context);
        androidId = readAndroidId(context);
        ipAddresses = collectIpAddresses(context);
        // The flag is set last, so it becomes true only if every read above returned without
        // throwing.
        initialized = true;
    }

    /**
     * Initialization status of the device context
     * @return true if context initialized.
     */
    public static boolean isInitialized() {
        return initialized;
    }
}
