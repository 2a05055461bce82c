/*
 * Deserializes a reply whose JSON key Portfolio fills the package-private Portfolio field, which
 * callers read and replace through the accessors.
 */
package app.renbero.WebService.model.response;

import app.renbero.Models.Portfolio;

import com.google.gson.annotations.SerializedName;

public class PortfolioResponse extends RootResponse {

    @SerializedName("Portfolio")
    Portfolio Portfolio;

    public app.renbero.Models.Portfolio getPortfolio() {
        return Portfolio;
    }

    public void setPortfolio(app.renbero.Models.Portfolio portfolio) {
        Portfolio = portfolio;
    }
}
