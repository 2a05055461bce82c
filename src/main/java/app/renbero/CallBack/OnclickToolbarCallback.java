/*
 * Receives an int labelled from and a string labelled to.
 */
package app.renbero.CallBack;

public interface OnclickToolbarCallback {

    void onStatusDone(int from, String to);

}
