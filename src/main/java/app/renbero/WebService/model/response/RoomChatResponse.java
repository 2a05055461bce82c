/*
 * Returned by CreateOpenChat: Gson fills chatRoom from the ChatRoom key, next to the fields
 * RootResponse supplies.
 */
package app.renbero.WebService.model.response;

import app.renbero.Models.Chat.ChatRoom;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RoomChatResponse extends RootResponse {

    @Expose
    @SerializedName("ChatRoom")
    public ChatRoom chatRoom;

    public ChatRoom getChatRoom() {
        return chatRoom;
    }

    public void setChatRoom(ChatRoom chatRoom) {
        this.chatRoom = chatRoom;
    }

}
