/*
 * Chat message mapped to JSON by Gson, with field names set by the annotations. The protected
 * constructor fills the sender and room fields from a ZaldeNix client for posting, and Gson can
 * build instances through the empty one.
 */
package io.zaldenix;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ZaldeNixMessage implements Comparable<ZaldeNixMessage> {
  @SerializedName("MessageId")
  public int messageId;
  @SerializedName("RoomKey")
  public String roomKey;
  @SerializedName("PersonKey")
  public String personKey;
  @SerializedName("Person")
  public String person;
  @SerializedName("PicUrl")
  public String picUrl;
  @SerializedName("Room")
  public String room;
  @SerializedName("Body")
  public String body;
  @SerializedName("FlagCount")
  public int flagCount;
  @SerializedName("CreatedDate")
  public Date createdDate;

  /**
   * Uses the same type-id key format as the client.
   */
  public void setRoomKey(String roomType, String roomId) {
    this.roomKey = ZaldeNix.getRoomKey(roomType, roomId);
  }

  protected ZaldeNixMessage(ZaldeNix zaldeNix) {
    this.setRoomKey(zaldeNix.getRoomType(), zaldeNix.getRoomId());
    this.personKey = zaldeNix.getPersonKey();
    this.person = zaldeNix.getPersonName();
    this.picUrl = zaldeNix.getPersonPicUrl();
    this.room = zaldeNix.getRoomName();
  }

  protected ZaldeNixMessage() {}

  @Override
  public int compareTo(ZaldeNixMessage another) {
    // Orders by messageId descending, so ids 7 and 3 sort as 7 then 3. A non-null message ranks
    // above null.
    if (another == null) {
      return 1;
    }
    else {
      if (this.messageId > another.messageId) {
        return -1;
      }
      if (this.messageId < another.messageId) {
        return 1;
      }
      return 0;
    }
  }
}
