/*
 * Receives a range as two ints plus whether a filter is available.
 */
package app.renbero.CallBack;

public interface FilterCallback {

    void onStatusDone(int from, int to, boolean isFilterAvailable);

}
