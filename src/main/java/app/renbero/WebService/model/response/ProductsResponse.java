/*
 * Gson target for a page of products: the list under "Products", paging under "paging", and the
 * inherited status. A key absent from the JSON leaves its field null.
 */
package app.renbero.WebService.model.response;

import app.renbero.Models.Paging;
import app.renbero.Models.Product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductsResponse extends RootResponse {

    @Expose
    @SerializedName("Products")
    public List<Product> products;

    @Expose
    @SerializedName("paging")
    public Paging paging;

    public List<Product> getProducts() {
        return products;
    }

    public Paging getPaging() {
        return paging;
    }
}
