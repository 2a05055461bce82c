/*
 * Response for home/install; Gson places the data object into data, shaped by InstallClass.
 */
package app.renbero.WebService.model.response;

import app.renbero.Models.Install.InstallClass;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InstallResponse extends RootResponse {

    @Expose
    @SerializedName("data")
    public InstallClass data;

}
