/*
 * Gson target for a page of chat rooms: the list under "ChatRooms", paging under "paging", and the
 * inherited status. A key absent from the JSON leaves its field null.
 */
package app.renbero.WebService.model.response;

import app.renbero.Models.Paging;
import app.renbero.Models.Chat.ChatRoom;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RoomChatsResponse extends RootResponse {

    @Expose
    @SerializedName("ChatRooms")
    public List<ChatRoom> chatRooms;

    @Expose
    @SerializedName("paging")
    public Paging paging;

    public List<ChatRoom> getChatRooms() {
        return chatRooms;
    }

    public Paging getPaging() {
        return paging;
    }
}
