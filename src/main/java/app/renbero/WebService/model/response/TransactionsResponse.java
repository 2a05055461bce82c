/*
 * Gson target for a page of transactions: the list under "Transactions", paging under "paging",
 * and the inherited status. A key absent from the JSON leaves its field null.
 */
package app.renbero.WebService.model.response;

import app.renbero.Models.Paging;
import app.renbero.Models.Transaction;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TransactionsResponse extends RootResponse {

    @Expose
    @SerializedName("Transactions")
    public List<Transaction> transactions;

    @Expose
    @SerializedName("paging")
    public Paging paging;

    public List<Transaction> getTransactions() {
        return transactions;
    }

    public Paging getPaging() {
        return paging;
    }
}
