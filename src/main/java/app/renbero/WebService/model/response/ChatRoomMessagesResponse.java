/*
 * Gson target for a page of chat room messages. The list sits under the "ChatRoomMessages" key and
 * paging under "paging", beside the status inherited from RootResponse. An absent key leaves its
 * field null.
 */
package app.renbero.WebService.model.response;

import app.renbero.Models.Paging;
import app.renbero.Models.Chat.ChatRoomMessage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatRoomMessagesResponse extends RootResponse {

    @Expose
    @SerializedName("ChatRoomMessages")
    public List<ChatRoomMessage> chatRoomMessages;

    @Expose
    @SerializedName("paging")
    public Paging paging;

    public List<ChatRoomMessage> getChatRoomMessages() {
        return chatRoomMessages;
    }

    public Paging getPaging() {
        return paging;
    }
}
