package g2;

/**
 * Build switches.
 */
public class VersionUtils {

    /**
     * False: from Android 12 on the app asks for the Bluetooth scan and connect permissions, not location.
     */
    public static boolean useLocationPermissions() {
        return false;
    }
}
