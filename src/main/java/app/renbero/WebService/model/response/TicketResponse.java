/*
 * Gson target holding one Ticket under the "Ticket" key beside the inherited status. Without that
 * key the field stays null.
 */
package app.renbero.WebService.model.response;

import app.renbero.Models.Ticket;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TicketResponse extends RootResponse {

    @Expose
    @SerializedName("Ticket")
    public Ticket ticket;

    public Ticket getTicket() {
        return ticket;
    }
}
