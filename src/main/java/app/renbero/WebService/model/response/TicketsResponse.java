/*
 * Gson target for a page of tickets: the list under "Tickets", paging under "paging", and the
 * inherited status. A missing key leaves its field null.
 */
package app.renbero.WebService.model.response;

import app.renbero.Models.Paging;
import app.renbero.Models.Ticket;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TicketsResponse extends RootResponse {

    @Expose
    @SerializedName("Tickets")
    public List<Ticket> tickets;

    @Expose
    @SerializedName("paging")
    public Paging paging;

    public List<Ticket> getTickets() {
        return tickets;
    }

    public Paging getPaging() {
        return paging;
    }
}
