/*
 * Click listener given the view, its position and a tag string; may throw JSON or file errors.
 */
package app.renbero.CallBack;

import android.view.View;

import java.io.FileNotFoundException;

import org.json.JSONException;

public interface OnItemClickTagListener {

    void onItemClick(View v, int pos, String tag) throws JSONException, FileNotFoundException;

}
