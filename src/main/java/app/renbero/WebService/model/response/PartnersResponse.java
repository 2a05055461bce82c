/*
 * Gson target for a page of users, read from the "Users" key with "paging" and the inherited
 * status. Missing keys leave their fields null.
 */
package app.renbero.WebService.model.response;

import app.renbero.Models.Paging;
import app.renbero.Models.Install.User;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PartnersResponse extends RootResponse {

    @Expose
    @SerializedName("Users")
    public List<User> users;

    @Expose
    @SerializedName("paging")
    public Paging paging;

    public List<User> getUsers() {
        return users;
    }

    public Paging getPaging() {
        return paging;
    }
}
