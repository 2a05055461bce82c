package app.renbero.Models;

/**
 * Paging block of list responses: total items on the server and the page answered.
 */
public class Paging {
    private int total;
    private int current_page;

    public int getTotal() {
        return total;
    }

    public int getCurrent_page() {
        return current_page;
    }
}
