package app.renbero.Models;

/**
 * type and ref_id are text: type "2" ticket, "3" order, "4" chat, with ref_id the id to open.
 */
public class Notification {
    private int id;
    private String title;
    private String message;
    private String type;
    private String ref_id;
    private String read_at;
    private String created_at;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public String getRef_id() {
        return ref_id;
    }

    public String getRead_at() {
        return read_at;
    }

    public String getCreated_at() {
        return created_at;
    }
}
