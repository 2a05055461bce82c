/*
 * Holds one transaction record that can only be read from outside. With no setters or constructor,
 * its fields are filled by reflection-based deserialization such as Gson, with the nested order
 * taken from the "Order" key.
 */
package app.renbero.Models;

import com.google.gson.annotations.SerializedName;

public class Transaction {
    private int id;
    /**
     * Maps the capitalised JSON key "Order" onto this field.
     */
    @SerializedName("Order")
    private Order order;
    private int type;
    /**
     * The amount is kept as a String, so callers must parse it before doing any arithmetic.
     */
    private String value;
    private String created_at;
    private String payment_token;
    private int status;

    public int getId() {
        return id;
    }

    public Order getOrder() {
        return order;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getPayment_token() {
        return payment_token;
    }

    public int getStatus() {
        return status;
    }
}
