/*
 * Gson target holding one Order under the "Order" key beside the inherited status. Without that
 * key the field stays null.
 */
package app.renbero.WebService.model.response;

import app.renbero.Models.Order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderResponse extends RootResponse {

    @Expose
    @SerializedName("Order")
    public Order order;

    public Order getOrder() {
        return order;
    }
}
