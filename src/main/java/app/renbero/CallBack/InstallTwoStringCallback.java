/*
 * Receives two strings labelled from and to when done.
 */
package app.renbero.CallBack;

public interface InstallTwoStringCallback {

    void onStatusDone(String from, String to);

}
