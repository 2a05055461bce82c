/*
 * Gson fills the ticket and its replies; there are getters only. Any key the server leaves out
 * stays null or 0, so a ticket without "TicketResponses" gives a null list, not an empty one.
 */
package app.renbero.Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A support ticket; status 1 is open. The replies read the capitalized "TicketResponses" key.
 */
public class Ticket {
    private int id;
    private String title;
    private String message;
    private int status;
    private String created_at;

    @SerializedName("TicketResponses")
    private List<TicketResponses> ticketResponses;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public List<TicketResponses> getTicketResponses() {
        return ticketResponses;
    }
}
