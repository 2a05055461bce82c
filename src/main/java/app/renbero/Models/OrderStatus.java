package app.renbero.Models;

/**
 * One step of an order's timeline: the status code reached, its label and when. Status 0 is a
 * placeholder for the next awaited step, added on screen.
 */
public class OrderStatus {
    private int status;
    private String created_at;
    private String status_str;

    public OrderStatus() {
    }

    public OrderStatus(int status, String created_at, String status_str) {
        this.status = status;
        this.created_at = created_at;
        this.status_str = status_str;
    }

    public int getStatus() {
        return status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getStatus_str() {
        return status_str;
    }
}
