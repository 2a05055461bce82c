package app.renbero.Models;

/**
 * A home-screen ad; image is its URL.
 */
public class Advertisement {
    private int id;
    private String image;

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }
}
