/*
 * JSON body of a flag request, naming the flagged message and the person flagging it.
 */
package io.zaldenix;

import com.google.gson.annotations.SerializedName;

public class ZaldeNixMessageFlagReq {

  @SerializedName("MessageId")
  public int messageId;
  @SerializedName("PersonKey")
  public String personKey;
  @SerializedName("Person")
  public String personName;
  @SerializedName("PicUrl")
  public String picUrl;
}
