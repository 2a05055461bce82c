/*
 * A country of the install data, with its cities read from the capitalized "Cities" key; it has
 * getters only, so it stays as Gson parsed it.
 */
package app.renbero.Models.Install;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Country {
    private int id;
    private String name;

    @SerializedName("Cities")
    private List<City> cities;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<City> getCities() {
        return cities;
    }
}
