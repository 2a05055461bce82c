/*
 * Gson target for a page of orders, read from the "Orders" and "paging" keys plus the inherited
 * status. Missing keys leave their fields null.
 */
package app.renbero.WebService.model.response;

import app.renbero.Models.Paging;
import app.renbero.Models.Order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrdersResponse extends RootResponse {

    @Expose
    @SerializedName("Orders")
    public List<Order> orders;

    @Expose
    @SerializedName("paging")
    public Paging paging;

    public List<Order> getOrders() {
        return orders;
    }

    public Paging getPaging() {
        return paging;
    }
}
