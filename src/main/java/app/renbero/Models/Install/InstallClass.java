/*
 * Gson fills the three lists and the settings block from the capitalized keys; with getters only,
 * the object stays as parsed, and any key missing from the JSON leaves its field null rather than
 * empty.
 */
package app.renbero.Models.Install;

import app.renbero.Models.Advertisement;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The data of home/install, saved as JSON under "install".
 */
public class InstallClass {
    @SerializedName("Categories")
    private List<Category> categories;

    @SerializedName("Countries")
    private List<Country> countries;

    @SerializedName("Settings")
    private Settings settings;

    @SerializedName("Advertisements")
    private List<Advertisement> advertisements;

    public List<Category> getCategories() {
        return categories;
    }

    public List<Country> getCountries() {
        return countries;
    }

    public Settings getSettings() {
        return settings;
    }

    public List<Advertisement> getAdvertisements() {
        return advertisements;
    }
}
