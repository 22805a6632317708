/*
 * Decoded reply to a flag request, giving the new flag's id, the message, the flagger, the
 * message's flag count and a creation date.
 */
package io.zaldenix;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ZaldeNixMessageFlagRsp {
  @SerializedName("FlagId")
  public int flagId;
  @SerializedName("MessageId")
  public int messageId;
  @SerializedName("Person")
  public String person;
  @SerializedName("FlagCount")
  public int flagCount;
  @SerializedName("CreatedDate")
  public Date createdDate;
}
