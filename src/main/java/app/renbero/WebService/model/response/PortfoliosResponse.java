/*
 * Gson target for a page of portfolios: the list under "Portfolios", paging under "paging", and
 * the inherited status. A key absent from the JSON leaves its field null.
 */
package app.renbero.WebService.model.response;

import app.renbero.Models.Paging;
import app.renbero.Models.Portfolio;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PortfoliosResponse extends RootResponse {

    @Expose
    @SerializedName("Portfolios")
    public List<Portfolio> portfolios;

    @Expose
    @SerializedName("paging")
    public Paging paging;

    public List<Portfolio> getPortfolios() {
        return portfolios;
    }

    public Paging getPaging() {
        return paging;
    }
}
