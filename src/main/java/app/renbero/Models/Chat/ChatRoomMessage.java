/*
 * Holds one chat message as plain fields with getters and setters, plus a nested two-value enum.
 * Most fields are data for the message. itemType and ImgUser are extra per-item values that
 * callers set through their setters. No method does more than read or write a single field.
 */
package app.renbero.Models.Chat;

public class ChatRoomMessage {
    private int id;
    private String message;
    private String type;
    /**
     * Sender id as an int; compare it with care against ChatRoom's latest_user_id, which is a
     * String.
     */
    private int user_id;
    /**
     * Read time kept as a raw String; null or empty when the message was never marked read.
     */
    private String read_at;

    private String user_name;
    private String created_at;

    /**
     * Two-valued tag with no default; it stays null until setItemType is called.
     */
    private ItemType itemType;
    private String created_at_ibrahim;
    /**
     * Starts as an empty string, so getImgUser returns "" rather than null when the setter has
     * never been called.
     */
    private String ImgUser="";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getRead_at() {
        return read_at;
    }

    public void setRead_at(String read_at) {
        this.read_at = read_at;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCreated_at_ibrahim() {
        return created_at_ibrahim;
    }

    public void setCreated_at_ibrahim(String created_at_ibrahim) {
        this.created_at_ibrahim = created_at_ibrahim;
    }

    public String getImgUser() {
        return ImgUser;
    }

    /**
     * The parameter is spelled imgUser while the field is ImgUser, so the assignment needs no this
     * qualifier.
     */
    public void setImgUser(String imgUser) {
        ImgUser = imgUser;
    }

    /**
     * Only two constants exist, so any caller switching on itemType has at most these two cases
     * plus null.
     */
    public enum ItemType {ONE_ITEM, TWO_ITEM}
}
