/*
 * Reports whether the internet is reachable, as a single boolean.
 */
package app.renbero.CallBack;

public interface InternetAvailableCallback {


    void onInternetAvailable(boolean status);

}
