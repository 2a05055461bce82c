/*
 * Gson target for a page of notifications: the list under "Notifications", paging under "paging",
 * and the status inherited from RootResponse. A key missing from the JSON leaves its field null.
 */
package app.renbero.WebService.model.response;

import app.renbero.Models.Paging;
import app.renbero.Models.Notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationsResponse extends RootResponse {

    @Expose
    @SerializedName("Notifications")
    public List<Notification> notifications;

    @Expose
    @SerializedName("paging")
    public Paging paging;

    public List<Notification> getNotifications() {
        return notifications;
    }

    public Paging getPaging() {
        return paging;
    }
}
