/*
 * Client entry point for one person in one room: the nested Builder collects the required keys and
 * optional display data, and the built object sends room, message and flag requests. Each request
 * makes a ZaldeNixApi with the auth key and debug flag, enqueues an asynchronous Retrofit call,
 * and reports to the optional ZaldeNixCallback. A 2xx reply goes to success with the decoded body;
 * anything else goes to error, built from the reply or from the transport failure. init should run
 * first so requests can read an endpoint override from preferences. getRoom also keeps per-room
 * read state in Datastore to mark whether new messages arrived.
 */
package io.zaldenix;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ZaldeNix {
  private final String personKey;
  private final String roomType;
  private final String roomId;
  private final String roomName;
  private final String authKey;
  private final boolean isPublic;
  private final boolean isDebug;

  private final String personName;
  private final String personPicUrl;

  public boolean getIsPublic() {
    return isPublic;
  }

  public String getPersonPicUrl() {
    return personPicUrl;
  }

  public String getPersonKey() {
    return personKey;
  }
  
  public String getPersonName() {
    return personName;
  }

  public String getRoomId() {
    return roomId;
  }

  public String getRoomName() {
    return roomName;
  }

  public String getRoomType() {
    return roomType;
  }

  private ZaldeNix(Builder builder) {
    this.authKey = builder.authKey;
    this.personKey = builder.personKey;
    this.personName = builder.personName;
    this.personPicUrl = builder.personPicUrl;
    this.roomType = builder.roomType;
    this.roomId = builder.roomId;
    this.roomName = builder.roomName;
    this.isPublic = builder.isPublic;
    this.isDebug = builder.isDebug;
  }

  public void flagMessage(int messageId, final ZaldeNixCallback<ZaldeNixMessageFlagRsp> callback) {
    ZaldeNixMessageFlagReq req = new ZaldeNixMessageFlagReq();
    req.messageId = messageId;
    req.personKey = this.personKey;
    req.personName = this.personName;
    req.picUrl = this.getPersonPicUrl();
    ZaldeNixApi api = new ZaldeNixApi(this.authKey, this.isDebug);

    api.flagMessage(ZaldeNix.getRoomKey(this.roomType, this.roomId), req).enqueue(new Callback<ZaldeNixMessageFlagRsp>() {
      @Override
      public void onResponse(Call<ZaldeNixMessageFlagRsp> call, Response<ZaldeNixMessageFlagRsp> response) {
        if (callback != null) {
          // A non-2xx reply goes to error, which takes its text from the reply's Message header
          // when there is one.
          if (response.isSuccessful()) {
            callback.success(response.body());
          }
          else {
            callback.error(new ZaldeNixError(response));
          }
        }
      }

      @Override
      public void onFailure(Call<ZaldeNixMessageFlagRsp> call, Throwable t) {
        // Network and decoding failures arrive here and always yield the generic unavailable
        // message.
        if (callback != null) {
          callback.error(new ZaldeNixError(t));
        }
      }
    });
  }

  /**
   * Gives the calls the application context, from which they read the endpoint setting.
   */
  public static void init(Context context) {
    // Keeping the application context rather than the given one means the stored static reference
    // does not hold on to an Activity.
    ZaldeNixApi.appContext = context.getApplicationContext();
  }

  /**
   * Joins type and id with a hyphen, so roomType "team" and roomId "42" give "team-42". Rooms,
   * messages and flags all use this key in their paths and bodies.
   */
  static String getRoomKey(String roomType, String roomId) {
    return String.format("%s-%s", roomType, roomId);
  }
  
  public void getMessages(final ZaldeNixCallback<List<ZaldeNixMessage>> callback) {
    // Passes null for both paging values, so the request carries no paging parameters.
    getMessages(null, null, callback);
  }

  public void getMessages(Integer beforeMessageId, Integer pageSize, final ZaldeNixCallback<List<ZaldeNixMessage>> callback) {
    ZaldeNixApi api = new ZaldeNixApi(this.authKey, isDebug);

    api.getMessages(ZaldeNix.getRoomKey(roomType, roomId), beforeMessageId, pageSize).enqueue(new Callback<List<ZaldeNixMessage>>() {
      @Override
      public void onResponse(Call<List<ZaldeNixMessage>> call, Response<List<ZaldeNixMessage>> response) {
        if (callback != null) {
          if (response.isSuccessful()) {
            callback.success(response.body());
          }
          else {
            callback.error(new ZaldeNixError(response));
          }
        }
      }

      @Override
      public void onFailure(Call<List<ZaldeNixMessage>> call, Throwable t) {
        if (callback != null) {
          callback.error(new ZaldeNixError(t));
        }
      }
    });
  }

  public void getRoom(Context context, final ZaldeNixCallback<ZaldeNixRoom> callback) {
    final WeakReference<Context> weakContext = new WeakReference<Context>(context);

    // Only exceptions thrown while setting up the request are caught here; failures of the call
    // itself arrive through onFailure.
    try {
      final Datastore datastore = new Datastore(context);
      ZaldeNixRoom room = new ZaldeNixRoom(this);
      // Sends the locally stored last id with the room, or 0 for a room never seen on this device.
      room.lastMessageId = datastore.getLastMsgId(room.roomKey);
      ZaldeNixApi api = new ZaldeNixApi(this.authKey, isDebug);

      api.saveRoom(room).enqueue(new Callback<ZaldeNixRoom>() {
        @Override
        public void onResponse(Call<ZaldeNixRoom> call, Response<ZaldeNixRoom> response) {
          // A failed reply or a missing body leaves body null, so the read state stays unchanged.
          // A 2xx reply with no body still reaches success as null.
          ZaldeNixRoom body = response.isSuccessful() ? response.body() : null;
          if (body != null) {
            // Compare against the last message id seen locally, then remember the new one, with
            // or without a callback (leaving the chat passes none to mark the room read)
            int lastMsgId = datastore.getLastMsgId(body.roomKey);
            // For example, stored 5 and server 8 give true and store 8; a later call with the
            // server still at 8 then gives false.
            body.hasNewMessage = body.lastMessageId > lastMsgId;
            datastore.setLastMsgId(body.roomKey, body.lastMessageId);
          }
          if (callback != null) {
            if (response.isSuccessful()) {
              callback.success(body);
            }
            else {
              callback.error(new ZaldeNixError(response));
            }
          }
        }

        @Override
        public void onFailure(Call<ZaldeNixRoom> call, Throwable t) {
          if (callback != null) {
            callback.error(new ZaldeNixError(t));
          }
        }
      });
    }
    catch (Exception e) {
      if (callback != null) {
        // The exception itself is not passed on; the caller sees only this fixed message.
        callback.error(new ZaldeNixError("Error retrieving room"));
      }
    }
  }

  public void postMessage(String body, final ZaldeNixCallback<ZaldeNixMessage> callback) {
    // Only a null body is stopped here, and in that case no request is made.
    if (body == null) {
      if (callback != null) {
        callback.error(new ZaldeNixError("Empty message not posted."));
      }
    }
    else {
      ZaldeNixApi api = new ZaldeNixApi(this.authKey, isDebug);
      // Fills the room key, sender fields and room name from this client's settings.
      ZaldeNixMessage msg = new ZaldeNixMessage(this);
      msg.body = body;

      api.postMessage(msg.roomKey, msg).enqueue(new Callback<ZaldeNixMessage>() {
        @Override
        public void onResponse(Call<ZaldeNixMessage> call, Response<ZaldeNixMessage> response) {
          if (callback != null) {
            if (response.isSuccessful()) {
              callback.success(response.body());
            }
            else {
              callback.error(new ZaldeNixError(response));
            }
          }
        }

        @Override
        public void onFailure(Call<ZaldeNixMessage> call, Throwable t) {
          if (callback != null) {
            callback.error(new ZaldeNixError(t));
          }
        }
      });
    }
  }

  /**
   * Takes the four required values through the constructor and the optional ones through chained
   * setters. Unset names and picture URL stay null, and isPublic and isDebug start false.
   */
  public static class Builder {
    private final String personKey;
    private final String roomType;
    private final String roomId;
    private String personName;
    private String roomName;
    private String personPicUrl;
    private final String authKey;
    private boolean isPublic;
    private boolean isDebug;

    public Builder(String authKey, String personKey, String roomType, String roomId) {
      this.authKey = authKey;
      this.personKey = personKey;
      this.roomType = roomType;
      this.roomId = roomId;
      this.isPublic = false;
      this.isDebug = false;
    }

    /**
     * Copies the current values, so later setter calls do not change clients already built.
     */
    public ZaldeNix build() {
      return new ZaldeNix(this);
    }

    /**
     * When true, the HTTP calls this client makes log their full bodies.
     */
    public Builder isDebug(boolean isDebug) {
      this.isDebug = isDebug;
      return this;
    }

    public Builder isPublic(boolean isPublic) {
      this.isPublic = isPublic;
      return this;
    }

    public Builder personName(String personName) {
      this.personName = personName;
      return this;
    }

    public Builder personPicUrl(String personPicUrl) {
      this.personPicUrl = personPicUrl;
      return this;
    }

    public Builder roomName(String roomName) {
      this.roomName = roomName;
      return this;
    }
  }
}
