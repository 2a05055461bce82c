/*
 * Gson target for a page of FAQs, read from the "Faqs" and "paging" keys beside the inherited
 * status. A missing key leaves its field null.
 */
package app.renbero.WebService.model.response;

import app.renbero.Models.Paging;
import app.renbero.Models.Faq;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FaqsResponse extends RootResponse {

    @Expose
    @SerializedName("Faqs")
    public List<Faq> faqs;

    @Expose
    @SerializedName("paging")
    public Paging paging;

    public List<Faq> getFaqs() {
        return faqs;
    }

    public Paging getPaging() {
        return paging;
    }
}
