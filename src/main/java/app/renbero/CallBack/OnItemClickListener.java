/*
 * Click listener given the clicked view and its position; may throw JSON or file errors.
 */
package app.renbero.CallBack;

import android.view.View;

import java.io.FileNotFoundException;

import org.json.JSONException;

public interface OnItemClickListener {
    void onItemClick(View view, int position) throws JSONException, FileNotFoundException;

}
