package app.renbero.Models;

import app.renbero.Models.Install.User;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Locale;

/**
 * An order of a product from a partner (freelancer) by a customer (user). Amounts are numbers:
 * amount is price times quantity, total is amount less the discount, balance what the customer
 * still has to pay. rate is 0 until the customer rates the order. Nested models read capitalized
 * keys.
 */
public class Order {
    private int id;
    private int user_id;
    private int freelancer_id;
    private int status;
    private int quantity;
    private Double price;
    private Double amount;
    private Double discount_amount;
    private Double total;
    private Double balance;
    private String delivered_date;
    private String delivered_time;
    private String note;
    private int home_service;
    private String cancel_reason;
    private String reject_reason;
    private Double rate;
    private String created_at;

    @SerializedName("User")
    private User user;

    @SerializedName("Freelancer")
    private User freelancer;

    @SerializedName("Product")
    private Product product;

    @SerializedName("OrderStatuses")
    private List<OrderStatus> orderStatuses;

    public int getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getFreelancer_id() {
        return freelancer_id;
    }

    public int getStatus() {
        return status;
    }

    public int getQuantity() {
        return quantity;
    }

    public Double getPrice() {
        return price;
    }

    public Double getAmount() {
        return amount;
    }

    public Double getDiscount_amount() {
        return discount_amount;
    }

    public Double getTotal() {
        return total;
    }

    /**
     * Two decimals with '.' on every device; null gives "0.00".
     */
    public String getTotalString() {
        return String.format(Locale.ENGLISH, "%.2f", total == null ? 0.0 : total);
    }

    /**
     * Same format as getTotalString, so a settled order reads exactly "0.00".
     */
    public String getBalanceString() {
        return String.format(Locale.ENGLISH, "%.2f", balance == null ? 0.0 : balance);
    }

    public String getDelivered_date() {
        return delivered_date;
    }

    public String getDelivered_time() {
        return delivered_time;
    }

    public String getNote() {
        return note;
    }

    public int getHome_service() {
        return home_service;
    }

    public String getCancel_reason() {
        return cancel_reason;
    }

    public String getReject_reason() {
        return reject_reason;
    }

    public Double getRate() {
        return rate;
    }

    public String getCreated_at() {
        return created_at;
    }

    public User getUser() {
        return user;
    }

    public User getFreelancer() {
        return freelancer;
    }

    public Product getProduct() {
        return product;
    }

    public List<OrderStatus> getOrderStatuses() {
        return orderStatuses;
    }
}
