package app.renbero.Models;

/**
 * A partner's portfolio item: type 1 is an image URL in media, type 2 a YouTube link.
 */
public class Portfolio {
    private int id;
    private int type;
    private String media;
    private String description;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getMedia() {
        return media;
    }

    public String getDescription() {
        return description;
    }
}
