/*
 * Room record posted to and returned by the room endpoint. The client-built constructor sets key,
 * visibility and name, and roomId stays 0. ZaldeNix.getRoom recomputes hasNewMessage in replies
 * from stored read state.
 */
package io.zaldenix;

import com.google.gson.annotations.SerializedName;

public class ZaldeNixRoom {
  @SerializedName("RoomKey")
  public String roomKey;
  @SerializedName("Name")
  public String roomName;
  @SerializedName("IsPublic")
  public boolean isPublic;
  @SerializedName("RoomId")
  public int roomId;
  @SerializedName("LastMessageId")
  public int lastMessageId;
  @SerializedName("NumMessages")
  public int numMessages;
  @SerializedName("HasNewMessage")
  public boolean hasNewMessage;

  public ZaldeNixRoom() {
    
  }
  
  public ZaldeNixRoom(ZaldeNix zaldeNix) {
    setRoomKey(zaldeNix.getRoomType(), zaldeNix.getRoomId());
    this.isPublic = zaldeNix.getIsPublic();

    this.roomName = zaldeNix.getRoomName();
    // Replaced by the stored last id before sending.
    this.lastMessageId = 0;
  }

  private void setRoomKey(String roomType, String roomId) {
    this.roomKey = ZaldeNix.getRoomKey(roomType, roomId);
  }
}
