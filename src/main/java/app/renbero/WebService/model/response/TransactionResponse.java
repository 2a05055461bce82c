package app.renbero.WebService.model.response;

import app.renbero.Models.Transaction;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TransactionResponse extends RootResponse {

    /**
     * One transaction under the "Transaction" key; the getter keeps the plural name the callers
     * use.
     */
    @Expose
    @SerializedName("Transaction")
    public Transaction transaction;

    public Transaction getTransactions() {
        return transaction;
    }
}
