/*
 * Stand-in for the MSA OAID SDK (Mobile Security Alliance device-identifier service, as
 * repackaged under repackage.rs.com.adids), which is not served by any package registry: the
 * result listener of MittOAIDApi.getOAID.
 */
package repackage.rs.com.adids;

public interface AppIdentifierListener {

    void onOAIDGetComplete(String oaid);

    void onOAIDGetError(Throwable e);
}
