/*
 * Response to SendNewMessage: Gson reads the message object under the ChatRoomMessage key into
 * chatRoomMessage, beside whatever RootResponse itself deserializes.
 */
package app.renbero.WebService.model.response;

import app.renbero.Models.Chat.ChatRoomMessage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChatRoomMessageResponse extends RootResponse {

    @Expose
    @SerializedName("ChatRoomMessage")
    public ChatRoomMessage chatRoomMessage;

    public ChatRoomMessage getChatRoomMessage() {
        return chatRoomMessage;
    }

    public void setChatRoomMessage(ChatRoomMessage chatRoomMessage) {
        this.chatRoomMessage = chatRoomMessage;
    }

}
