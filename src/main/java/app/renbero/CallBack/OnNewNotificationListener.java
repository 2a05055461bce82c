/*
 * Receives a sender and a raw response string; may throw JSON or file errors.
 */
package app.renbero.CallBack;

import java.io.FileNotFoundException;

import org.json.JSONException;

public interface OnNewNotificationListener {
    void onGetNotification(String sender, String response) throws JSONException, FileNotFoundException;

}
