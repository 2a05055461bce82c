package app.renbero.WebService.model.response;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Every response extends this. The "status" key holds the outcome: its own "status" is
 * "success", "fail" or "error", with the server's message and message list beside it.
 */
public class RootResponse {

    @Expose
    @SerializedName("status")
    public Status status;

    public Status getStatus() {
        return status;
    }

    public static class Status {
        private String status;
        private String message;
        private List<String> messages;

        public String getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        /**
         * The messages joined by new lines, for the dialogs. Without a list it falls back to
         * message.
         */
        public String getMessageList() {
            if (messages == null || messages.isEmpty()) {
                return message;
            }
            return TextUtils.join("\n", messages);
        }
    }
}
