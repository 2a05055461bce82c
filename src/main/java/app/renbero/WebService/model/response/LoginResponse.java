/*
 * Gson target holding one User under the "User" key beside the inherited status. Without that key
 * the field stays null.
 */
package app.renbero.WebService.model.response;

import app.renbero.Models.Install.User;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginResponse extends RootResponse {

    @Expose
    @SerializedName("User")
    public User user;

    public User getUser() {
        return user;
    }
}
