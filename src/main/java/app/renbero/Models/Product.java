/*
 * Gson fills every field from the snake_case key of the same name, and the class has getters only,
 * so a parsed product is never changed here.
 */
package app.renbero.Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Locale;

/**
 * A partner's service (type 1) or product (type 2). The images read the capitalized "Media" key.
 */
public class Product {
    private int id;
    private int user_id;
    private int type;
    private String name;
    private String description;
    /**
     * A boxed Double, so a missing price stays null instead of becoming 0.
     */
    private Double price;
    private String category_name;
    private int home_service;

    /**
     * A product sent without "Media" has a null list, not an empty one.
     */
    @SerializedName("Media")
    private List<Media> media;

    public int getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Double getPrice() {
        return price;
    }

    /**
     * Two decimals with '.' on every device; null gives "0.00".
     */
    public String getPriceString() {
        // Example: a price of 12.5 gives "12.50", and 3.456 rounds to "3.46".
        return String.format(Locale.ENGLISH, "%.2f", price == null ? 0.0 : price);
    }

    public String getCategory_name() {
        return category_name;
    }

    public int getHome_service() {
        return home_service;
    }

    public List<Media> getMedia() {
        return media;
    }
}
