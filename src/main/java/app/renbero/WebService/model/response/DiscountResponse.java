/*
 * Result of CheckDiscountCode: the JSON key Discount fills discount, alongside the fields
 * RootResponse declares.
 */
package app.renbero.WebService.model.response;

import app.renbero.Models.Discount;

import com.google.gson.annotations.SerializedName;

public class DiscountResponse extends RootResponse {

    @SerializedName("Discount")
    public Discount discount;

    public Discount getDiscount() {
        return discount;
    }

    public void setDiscount(Discount discount) {
        this.discount = discount;
    }
}
