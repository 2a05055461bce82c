package app.renbero.Models;

/**
 * An image of a product; file is its full URL.
 */
public class Media {
    private int id;
    private String file;

    public int getId() {
        return id;
    }

    public String getFile() {
        return file;
    }
}
