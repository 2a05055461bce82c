package app.renbero.Models;

/**
 * One reply on a ticket, written by user_id (the ticket's owner or the support staff).
 */
public class TicketResponses {
    private int id;
    private int user_id;
    private String user_name;
    private String response;
    private String created_at;

    public int getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getResponse() {
        return response;
    }

    public String getCreated_at() {
        return created_at;
    }
}
