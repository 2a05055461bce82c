package app.renbero.Models.Install;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A category of partners, with its sub-categories under "SubCategory" (the same class, an empty
 * list when there are none).
 */
public class Category {
    private int id;
    private String name;
    private String image;

    @SerializedName("SubCategory")
    private List<Category> subCategory;

    public Category() {
    }

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public List<Category> getSubCategory() {
        return subCategory;
    }
}
