/*
 * Receives an int labelled from and a string labelled to.
 */
package app.renbero.CallBack;

public interface InstallTwoValueCallback {

    void onStatusDone(int from, String to);

}
