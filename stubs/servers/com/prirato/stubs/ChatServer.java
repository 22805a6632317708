// Stand-in for the chat service behind io.zaldenix (notes/data-layer.md §2.2): rooms, their
// messages (newest first, paged with beforeMessageId/pageSize) and flags on messages.
package com.prirato.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prirato.baseball.BuildConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatServer extends StubServer {

    private final Map<String, JsonObject> rooms = new LinkedHashMap<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final Set<String> flags = new HashSet<>();
    private int nextId;

    public ChatServer() {
        super(0);
        reset();
    }

    @Override
    public synchronized void reset() {
        rooms.clear();
        messages.clear();
        flags.clear();
        nextId = 1;
    }

    /** Posts a message as another person would (for example to make the new-message mark show). */
    public synchronized JsonObject post(String roomKey, String personKey, String person, String body) {
        room(roomKey, null);
        JsonObject m = new JsonObject();
        m.addProperty("MessageId", ++nextId);
        m.addProperty("RoomKey", roomKey);
        m.addProperty("PersonKey", personKey);
        m.addProperty("Person", person);
        m.addProperty("Body", body);
        m.addProperty("FlagCount", 0);
        m.addProperty("CreatedDate", date(System.currentTimeMillis()));
        messages.add(m);
        return m;
    }

    /** The messages of a room, oldest first. */
    public synchronized List<JsonObject> messages(String roomKey) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : messages) if (roomKey.equalsIgnoreCase(str(m, "RoomKey"))) list.add(m);
        return list;
    }

    @Override
    protected Reply handle(Request r) {
        String key = r.header("ApplicationKey");
        if (!BuildConfig.ZALDENIX_KEY_DEV.equals(key) && !BuildConfig.ZALDENIX_KEY_PROD.equals(key))
            return error(401, "Unknown application key.");
        String[] s = r.segments;
        if (r.is("POST", "v1/rooms")) {
            JsonObject body = r.json();
            String roomKey = str(body, "RoomKey");
            if (empty(roomKey)) return error(400, "A room key is required.");
            JsonObject room = room(roomKey, body).deepCopy();
            room.addProperty("HasNewMessage", num(room, "LastMessageId") > num(body, "LastMessageId"));
            return json(room);
        }
        if (s.length >= 4 && s[0].equalsIgnoreCase("v1") && s[1].equalsIgnoreCase("rooms") && s[3].equalsIgnoreCase("messages")) {
            String roomKey = s[2];
            if (s.length == 4 && r.method.equals("GET")) {
                int before = r.qInt("beforeMessageId", Integer.MAX_VALUE), size = r.qInt("pageSize", 25);
                JsonArray a = new JsonArray();
                List<JsonObject> list = messages(roomKey);
                for (int i = list.size() - 1; i >= 0 && a.size() < size; i--)
                    if (num(list.get(i), "MessageId") < before) a.add(list.get(i));
                return json(a);
            }
            if (s.length == 4 && r.method.equals("POST")) {
                JsonObject body = r.json();
                if (empty(str(body, "Body"))) return error(400, "A message needs a body.");
                JsonObject m = post(roomKey, str(body, "PersonKey"), str(body, "Person"), str(body, "Body"));
                if (!empty(str(body, "PicUrl"))) m.addProperty("PicUrl", str(body, "PicUrl"));
                return json(m);
            }
            if (s.length == 6 && s[5].equalsIgnoreCase("flags") && r.method.equals("POST")) {
                JsonObject body = r.json();
                JsonObject m = null;
                for (JsonObject o : messages(roomKey)) if (s[4].equals(String.valueOf(num(o, "MessageId")))) m = o;
                if (m == null) return error(404, "That message was not found.");
                if (flags.add(num(m, "MessageId") + ":" + str(body, "PersonKey")))
                    m.addProperty("FlagCount", num(m, "FlagCount") + 1);
                JsonObject f = new JsonObject();
                f.addProperty("FlagId", ++nextId);
                f.addProperty("MessageId", num(m, "MessageId"));
                f.addProperty("Person", str(body, "Person"));
                f.addProperty("FlagCount", num(m, "FlagCount"));
                f.addProperty("CreatedDate", date(System.currentTimeMillis()));
                return json(f);
            }
        }
        return error(404, "No such call: " + r.method + " /" + r.path);
    }

    /** The room with that key (made on first use) with its last message id and count. */
    private JsonObject room(String roomKey, JsonObject body) {
        JsonObject room = null;
        for (Map.Entry<String, JsonObject> e : rooms.entrySet()) if (e.getKey().equalsIgnoreCase(roomKey)) room = e.getValue();
        if (room == null) {
            room = new JsonObject();
            room.addProperty("RoomId", rooms.size() + 1);
            room.addProperty("RoomKey", roomKey);
            room.addProperty("Name", body != null && !empty(str(body, "Name")) ? str(body, "Name") : roomKey);
            room.addProperty("IsPublic", body != null && bool(body, "IsPublic"));
            rooms.put(roomKey, room);
        }
        List<JsonObject> list = messages(roomKey);
        room.addProperty("NumMessages", list.size());
        room.addProperty("LastMessageId", list.isEmpty() ? 0 : num(list.get(list.size() - 1), "MessageId"));
        return room;
    }
}
