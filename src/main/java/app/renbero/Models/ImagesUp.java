package app.renbero.Models;

/**
 * An image shown in the horizontal image strips: an id as text and the image (or YouTube) URL.
 */
public class ImagesUp {
    private String id;
    private String image;

    public ImagesUp(String id, String image) {
        this.id = id;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }
}
