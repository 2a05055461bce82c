/*
 * Receives a single status string once some step has finished.
 */
package app.renbero.CallBack;

public interface InstallCallback {

    void onStatusDone(String status);

}
