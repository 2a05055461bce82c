/*
 * Holds one chat room entry as plain fields with matching getters and setters, and contains no
 * logic of its own. When a Gson instance fills it from JSON, each field takes the JSON key of the
 * same name, except user, whose key is given by the annotation. No field is checked or derived, so
 * each value stays exactly as it was set or parsed.
 */
package app.renbero.Models.Chat;

import app.renbero.Models.Install.User;

import com.google.gson.annotations.SerializedName;

public class ChatRoom {
    private int id;
    /**
     * Count of unread messages, kept as a plain int; it is 0 when never set or parsed.
     */
    private int unread_messages;
    /**
     * Identifier of whoever sent the latest message, kept as a String even though ChatRoom's own
     * id is an int.
     */
    private String latest_user_id;
    private String latest_message;
    private String latest_type;

    /**
     * Gson matches the capitalised "User" key in the JSON to this lowercase field; without the
     * annotation Gson would look for "user" and leave this field null.
     */
    @SerializedName("User")
    private User user;

    /**
     * Both update timestamps are plain Strings as received; no parsing or formatting happens here,
     * so the two values are never checked against each other.
     */
    private String last_update;
    private String last_update_formatted;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUnread_messages() {
        return unread_messages;
    }

    public void setUnread_messages(int unread_messages) {
        this.unread_messages = unread_messages;
    }

    public String getLatest_user_id() {
        return latest_user_id;
    }

    public void setLatest_user_id(String latest_user_id) {
        this.latest_user_id = latest_user_id;
    }

    public String getLatest_message() {
        return latest_message;
    }

    public void setLatest_message(String latest_message) {
        this.latest_message = latest_message;
    }

    public String getLatest_type() {
        return latest_type;
    }

    public void setLatest_type(String latest_type) {
        this.latest_type = latest_type;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getLast_update() {
        return last_update;
    }

    public void setLast_update(String last_update) {
        this.last_update = last_update;
    }

    public String getLast_update_formatted() {
        return last_update_formatted;
    }

    public void setLast_update_formatted(String last_update_formatted) {
        this.last_update_formatted = last_update_formatted;
    }
}
