// Stand-in for the PlayPusher push service (notes/data-layer.md §2.1), on the port of
// BuildConfig.PLAYPUSHER_API_URI_DEV: devices, notification subscriptions per device, and receipts
// of pushed messages.
package com.prirato.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prirato.baseball.BuildConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PlayPusherServer extends StubServer {

    /** The notification types a device can subscribe to: id, title, description. */
    static final String[][] NOTIFICATIONS = {
            {"1", "General Notifications", "News and offers"},
            {"2", "Contest Starting", "When a contest you joined starts"},
            {"3", "Pick Results", "When an at-bat you picked is over"},
            {"4", "Trash Talk", "New chat messages in your contests"}};

    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    /** device identifier + ":" + notification id -> subscription */
    private final Map<String, JsonObject> subscriptions = new LinkedHashMap<>();
    private final List<String> received = new ArrayList<>();
    private int nextId;

    public PlayPusherServer() {
        super(Integer.parseInt(BuildConfig.PLAYPUSHER_API_URI_DEV.replaceAll(".*:(\\d+)/?$", "$1")));
    }

    @Override
    public synchronized void reset() {
        devices.clear();
        subscriptions.clear();
        received.clear();
        nextId = 100;
    }

    /** Saved devices by DeviceIdentifier, live. */
    public synchronized Map<String, JsonObject> devices() {
        return devices;
    }

    /** The channel (10 push, 0 none) of a device's subscription to a notification type. */
    public synchronized int channel(String device, int notificationId) {
        JsonObject s = subscriptions.get(device + ":" + notificationId);
        return s == null ? 0 : num(s, "Channel");
    }

    /** The message ids reported as received. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    @Override
    protected Reply handle(Request r) {
        if (!BuildConfig.PLAYPUSHER_API_CLIENT_ID_DEV.equals(r.header("client_id"))
                || !BuildConfig.PLAYPUSHER_API_CLIENT_SECRET_DEV.equals(r.header("client_secret")))
            return error(401, "Unknown client.");
        String device = r.header("device_identifier");
        String p = r.path.toLowerCase(Locale.US).replaceFirst("^v\\d+/", "");
        switch (r.method + " " + p) {
            case "POST mobilesdk/devices": {
                JsonObject d = r.json();
                String id = empty(str(d, "DeviceIdentifier")) ? device : str(d, "DeviceIdentifier");
                if (empty(id)) return error(400, "A device identifier is required.");
                JsonObject old = devices.get(id);
                d.addProperty("DeviceIdentifier", id);
                d.addProperty("CreatedDate", old == null ? date(System.currentTimeMillis()) : str(old, "CreatedDate"));
                d.addProperty("UpdatedDate", date(System.currentTimeMillis()));
                devices.put(id, d);
                return json(d);
            }
            case "GET mobilesdk/subscriptions":
                return json(all(device));
            case "POST mobilesdk/subscriptions": {
                JsonObject body = r.json();
                int id = num(body, "NotificationId");
                if (id < 1 || id > NOTIFICATIONS.length) return error(404, "There is no notification " + id + ".");
                return json(subscribe(device, id, num(body, "Channel")));
            }
            case "POST mobilesdk/subscriptions/all": {
                int channel = num(r.json(), "Channel");
                for (int id = 1; id <= NOTIFICATIONS.length; id++) subscribe(device, id, channel);
                return json(all(device));
            }
            case "POST messages/received": {
                String msg = str(r.json(), "msgId");
                if (empty(msg)) return error(400, "A message id is required.");
                received.add(msg);
                return noContent();
            }
            default:
                return error(404, "No such call: " + r.method + " /" + r.path);
        }
    }

    private JsonObject subscription(String device, int id) {
        JsonObject s = subscriptions.get(device + ":" + id);
        if (s != null) return s;
        s = new JsonObject();
        s.addProperty("SubscriptionId", 0);
        s.addProperty("NotificationId", id);
        s.addProperty("Title", NOTIFICATIONS[id - 1][1]);
        s.addProperty("Description", NOTIFICATIONS[id - 1][2]);
        s.addProperty("Channel", 0);
        return s;
    }

    private JsonObject subscribe(String device, int id, int channel) {
        JsonObject s = subscription(device, id);
        String now = date(System.currentTimeMillis());
        if (num(s, "SubscriptionId") == 0) {
            s.addProperty("SubscriptionId", ++nextId);
            s.addProperty("CreatedDate", now);
        }
        s.addProperty("Channel", channel);
        s.addProperty("UpdatedDate", now);
        subscriptions.put(device + ":" + id, s);
        return s;
    }

    private JsonArray all(String device) {
        JsonArray a = new JsonArray();
        for (int id = 1; id <= NOTIFICATIONS.length; id++) a.add(subscription(device, id));
        return a;
    }
}
