/*
 * Stand-in for the MSA OAID SDK (Mobile Security Alliance device-identifier service, as
 * repackaged under repackage.rs.com.adids), which is not served by any package registry. It
 * answers as the real SDK does on a device without the MSA service: not supported, and a lookup
 * ends in an error.
 */
package repackage.rs.com.adids;

import android.content.Context;

public final class MittOAIDApi {

    private MittOAIDApi() {
    }

    /**
     * Whether this device offers the MSA identifier service: not here.
     */
    public static boolean supported(Context context) {
        return false;
    }

    /**
     * Asks the service for the OAID; without the service the listener gets an error at once.
     */
    public static void getOAID(Context context, AppIdentifierListener listener) {
        if (listener != null) {
            listener.onOAIDGetError(new UnsupportedOperationException("MSA identifier service not available on this device"));
        }
    }
}
