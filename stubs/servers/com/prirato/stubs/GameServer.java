// Stand-in for the game's own API server, the backend of PriratoApi's Retrofit interface
// (notes/data-layer.md §1): every call of that interface, answered from the request and from
// state kept in memory. Read-only data (states, seasons, contests, games and at-bats, ads,
// leaderboard rows) comes from stubs/servers/game-data.json.
package com.prirato.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.prirato.baseball.BuildConfig;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.stream.Collectors;

public class GameServer extends StubServer {

    /** The data file; the system property "prirato.stubs.data" names another. */
    public static final String DATA = System.getProperty("prirato.stubs.data", "stubs/servers/game-data.json");
    public static final int TOKEN_SECONDS = 3600;
    static final long MAGIC_KEY_MILLIS = 15 * 60_000L;
    static final long VERIFICATION_MILLIS = 4 * 3_600_000L;

    /** Outcome code: name, hits, bases the batter takes (-1 = forced, like a walk), outs. */
    static final Map<String, Object[]> OUTCOMES = new LinkedHashMap<>();

    static {
        Object[][] rows = {
                {"S", "Single", 1, 1, 0}, {"D", "Double", 1, 2, 0}, {"T", "Triple", 1, 3, 0}, {"HR", "Home Run", 1, 4, 0},
                {"BB", "Walk", 0, -1, 0}, {"IBB", "Intentional Walk", 0, -1, 0}, {"HBP", "Hit By Pitch", 0, -1, 0},
                {"CI", "Catcher Interference", 0, -1, 0}, {"ROE", "Reached On Error", 0, 1, 0}, {"FC", "Fielder's Choice", 0, 1, 1},
                {"K", "Strikeout", 0, 0, 1}, {"KS", "Strikeout Swinging", 0, 0, 1}, {"KC", "Strikeout Called", 0, 0, 1},
                {"GO", "Ground Out", 0, 0, 1}, {"FO", "Fly Out", 0, 0, 1}, {"LO", "Line Out", 0, 0, 1},
                {"SF", "Sacrifice Fly", 0, 0, 1}, {"SH", "Sacrifice Hit", 0, 0, 1},
                {"GIDP", "Grounded Into Double Play", 0, 0, 2}, {"FODP", "Fly Out Double Play", 0, 0, 2}, {"LODP", "Line Out Double Play", 0, 0, 2}};
        for (Object[] r : rows) OUTCOMES.put((String) r[0], r);
    }

    private static final class Token {
        final int userId;
        long expires;

        Token(int userId, long expires) {
            this.userId = userId;
            this.expires = expires;
        }
    }

    private int year;
    private int nextId;
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private JsonObject promoCodes;
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<Integer, String> passwords = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Integer> refreshTokens = new HashMap<>();
    private final Map<String, Integer> guests = new HashMap<>();
    private final Map<String, Token> magicKeys = new HashMap<>();
    private final Map<String, Integer> confirmKeys = new HashMap<>();
    private final Map<String, String> mail = new HashMap<>();
    private final Set<String> hidden = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int minAppVersion;

    public GameServer() {
        super(0);
        reset();
    }

    // region Test access

    @Override
    public synchronized void reset() {
        JsonObject data;
        try {
            data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + DATA, e);
        }
        year = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.YEAR);
        resolve(data);
        nextId = 1000;
        tables.clear();
        for (String name : Arrays.asList("states", "seasons", "contests", "challengers", "games", "atBats", "ads", "leaderboard"))
            tables.put(name, objects(data.getAsJsonArray(name)));
        for (String name : Arrays.asList("picks", "transactions", "verifications")) tables.put(name, new ArrayList<>());
        promoCodes = data.getAsJsonObject("promoCodes");
        users.clear();
        passwords.clear();
        for (JsonObject u : objects(data.getAsJsonArray("users"))) {
            JsonObject user = newUser(str(u, "Email"), str(u, "Password"), true, num(u, "UserId"));
            for (Map.Entry<String, JsonElement> e : u.entrySet())
                if (!e.getKey().equals("Password")) user.add(e.getKey(), e.getValue());
        }
        tokens.clear();
        refreshTokens.clear();
        guests.clear();
        magicKeys.clear();
        confirmKeys.clear();
        mail.clear();
        hidden.clear();
        files.clear();
        minAppVersion = 0;
    }

    /** A table of the state, live: states, seasons, contests, challengers, games, atBats, ads, leaderboard, picks, transactions, verifications. */
    public synchronized List<JsonObject> table(String name) {
        return tables.get(name);
    }

    /** Adds a confirmed user with no money and returns its id. */
    public synchronized int addUser(String email, String password) {
        return num(newUser(email, password, true, 0), "UserId");
    }

    /** The id of the user with that e-mail (ignoring case), or 0. */
    public synchronized int userId(String email) {
        for (JsonObject u : users.values())
            if (email != null && email.equalsIgnoreCase(str(u, "Email"))) return num(u, "UserId");
        return 0;
    }

    /** The stored user, live (a test may change its Balance, UserStatus...). */
    public synchronized JsonObject user(int userId) {
        return users.get(userId);
    }

    /** What GetUser answers for that user. */
    public synchronized String userJson(int userId) {
        return GSON.toJson(clean(users.get(userId)));
    }

    /** Signs in as the password grant of oauth/token does and returns the AuthInfo JSON. */
    public synchronized String login(String email, String password) {
        return GSON.toJson(passwordGrant(email, password));
    }

    /** Refuses every request whose AppVersion header is below that version, as the real server asks for an upgrade. */
    public synchronized void setMinAppVersion(int version) {
        minAppVersion = version;
    }

    /** Makes every access token issued so far expired (refresh tokens stay valid). */
    public synchronized void expireTokens() {
        for (Token t : tokens.values()) t.expires = System.currentTimeMillis() - 1000;
    }

    /** The last mail sent to that address: "magic:<key>", "confirm:<link>" or "reset:<key>"; null if none. */
    public synchronized String mail(String email) {
        return mail.get(email.toLowerCase(Locale.US));
    }

    /** The key of the last magic link mailed to that address, or null. */
    public synchronized String magicKey(String email) {
        String m = mail(email);
        return m != null && m.startsWith("magic:") ? m.substring(6) : null;
    }

    /** Follows the confirmation link last mailed to that address, as its reader would; false if none was sent. */
    public synchronized boolean confirmEmail(String email) {
        String m = mail(email);
        if (m == null || !m.startsWith("confirm:")) return false;
        Integer uid = confirmKeys.remove(m.substring(m.indexOf("key=") + 4));
        if (uid == null) return false;
        confirm(users.get(uid));
        return true;
    }

    public synchronized JsonObject pick(int pickId) {
        return find("picks", "PickId", pickId);
    }

    public synchronized JsonObject challenger(int challengerId) {
        return find("challengers", "ChallengerId", challengerId);
    }

    /**
     * Live play: with an outcome code (S, D, T, HR, BB, K, GO, FO, GIDP... see OUTCOMES) the pick is
     * completed with it and its challenger's line score moves on; with null the pick moves one
     * status on (awaiting, on deck, at bat). PollPicks then reports the change.
     */
    public synchronized void advancePick(int pickId, String outcomeId) {
        JsonObject pick = pick(pickId);
        if (pick == null) throw new IllegalArgumentException("no pick " + pickId);
        if (outcomeId == null) {
            pick.addProperty("PickStatus", Math.min(num(pick, "PickStatus") + 1, 2));
            pick.addProperty("UpdatedDate", now());
        } else {
            complete(pick, outcomeId);
        }
    }

    // endregion

    // region Routing

    @Override
    protected Reply handle(Request r) throws Exception {
        String p = r.path.toLowerCase(Locale.US);
        if (p.matches("v\\d+/.*")) p = p.substring(p.indexOf('/') + 1);
        String appVersion = r.header("AppVersion");
        if (minAppVersion > 0 && (appVersion == null || Integer.parseInt(appVersion) < minAppVersion))
            return error(426, "Please upgrade your app to the latest version.");
        switch (p) {
            case "oauth/token": return token(r);
            case "states": return json(list("states"));
            case "auth/obtainguesttoken": return guestToken(r);
            case "auth/obtainlocalaccesstoken": return accountToken(r);
            case "auth/obtainlocalaccessbykey": return keyToken(r);
            case "auth/registeruser": return register(r);
            case "auth/resetpassword": return resetPassword(r);
            case "auth/sendmagiclink": return sendMagicLink(r);
            case "confirm": return confirmLink(r);
            case "user/getuser": return json(clean(users.get(auth(r))));
            case "user/saveuser": return saveUser(r);
            case "user/saveopen": return saveOpen(r);
            case "user/saveemail": return saveEmail(r);
            case "user/savetransaction": return saveTransaction(r);
            case "user/connectaccount": return connectAccount(r);
            case "user/disconnectaccount": return disconnectAccount(r);
            case "user/gettransactions": return getTransactions(r);
            case "user/getfriends": return getFriends(r);
            case "user/uploadpic": return uploadPic(r);
            case "user/getuserstats": return json(stats(auth(r), null));
            case "user/getuserstatsaggregate": return userStatsAggregate(r);
            case "user/saveverification": return saveVerification(r, false);
            case "user/sendconfirmemail": return sendConfirmEmail(r);
            case "challenge/getchallenge": return getChallenge(r);
            case "challenge/getchallengebyuser": return getChallengeByUser(r);
            case "challenge/getchallenges": return getChallenges(r);
            case "challenge/getopenchallenges": return getOpenChallenges(r);
            case "challenge/getchallengers": return getChallengers(r);
            case "challenge/getchallengerstatus": return json(challengerView(ownChallenger(auth(r), r.qInt("challengerId", 0))));
            case "challenge/getondecks": return getOnDecks(r);
            case "challenge/getleaderboard": return getLeaderboard(r);
            case "challenge/getseasons": auth(r); return json(list("seasons"));
            case "challenge/pollpicks": return pollPicks(r);
            case "challenge/getpicks": return getPicks(r);
            case "challenge/getpick": return json(clean(ownPick(auth(r), r.qInt("PickId", 0))));
            case "ads": return getAd(r);
            case "challenge/removepick": return removePick(r);
            case "challenge/savepick": return savePick(r);
            case "challenge/savepickmultiple": return savePickMultiple(r);
            case "challenge/processpick": return processPick(r);
            case "challenge/forfeitchallenge": return forfeit(r);
            case "challenge/reprocesschallenger": return reprocess(r);
            case "challenge/saveverification": return saveVerification(r, true);
            case "challenge/joinchallenge":
            case "challenge/answerchallenge": return join(r);
            case "challenge/hidechallenge": return hideChallenge(r);
            case "challenge/createchallenge": return createChallenge(r);
            case "challenge/pokechallange":
            case "challenge/pokechallenge": return pokeChallenge(r);
            default:
                if (p.startsWith("pics/") && files.containsKey(p)) return new Reply(200, files.get(p), "image/jpeg");
                return error(404, "No such call: " + r.method + " /" + r.path);
        }
    }

    // endregion

    // region Sign-in and tokens

    private int auth(Request r) {
        String h = r.header("Authorization");
        String access = h == null ? "" : h.replaceFirst("(?i)^\\s*Bearer", "").trim();
        Token t = tokens.get(access);
        if (t == null || !users.containsKey(t.userId)) throw new Fail(401, "Authorization has been denied for this request.");
        if (t.expires < System.currentTimeMillis()) throw new Fail(401, "The access token has expired.");
        return t.userId;
    }

    private JsonObject issue(int userId) {
        JsonObject u = users.get(userId);
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        tokens.put(access, new Token(userId, System.currentTimeMillis() + TOKEN_SECONDS * 1000L));
        refreshTokens.put(refresh, userId);
        JsonObject a = new JsonObject();
        a.addProperty("access_token", access);
        a.addProperty("expires_in", TOKEN_SECONDS);
        a.addProperty("refresh_token", refresh);
        a.addProperty("token_type", "bearer");
        a.addProperty("userId", userId);
        a.addProperty("userName", str(u, "Email") != null ? str(u, "Email") : str(u, "TeamName"));
        a.addProperty("userType", String.valueOf(num(u, "UserType")));
        a.addProperty("userStatus", num(u, "UserStatus"));
        return a;
    }

    private JsonObject passwordGrant(String email, String password) {
        int uid = userId(email);
        if (uid == 0) throw new Fail(404, "There is no account for that e-mail address.");
        if (password == null || !password.equals(passwords.get(uid))) throw new Fail(400, "The user name or password is incorrect.");
        return issue(uid);
    }

    private Reply token(Request r) {
        Map<String, String> f = r.form();
        if (!"AndroidApp".equals(f.get("client_id")) || !BuildConfig.PRIRATO_API_CLIENT_SECRET_DEV.equals(f.get("client_secret")))
            return error(400, "The client is not allowed.");
        String grant = String.valueOf(f.get("grant_type"));
        if (grant.equals("password")) return json(passwordGrant(f.get("username"), f.get("password")));
        if (grant.equals("refresh_token")) {
            Integer uid = refreshTokens.remove(String.valueOf(f.get("refresh_token")));
            if (uid == null) return error(400, "The refresh token is invalid or has expired.");
            return json(issue(uid));
        }
        return error(400, "Unsupported grant type.");
    }

    private Reply guestToken(Request r) {
        Integer uid = guests.get(String.valueOf(r.header("deviceId")));
        if (uid == null) return error(404, "There is no guest account for this device.");
        return json(issue(uid));
    }

    private Reply accountToken(Request r) {
        JsonObject u = accountOwner(r.json());
        if (u == null) return error(404, "No account is linked to these credentials.");
        return json(issue(num(u, "UserId")));
    }

    private Reply keyToken(Request r) {
        Token t = magicKeys.remove(String.valueOf(str(r.json(), "Key")));
        if (t == null || t.expires < System.currentTimeMillis()) return error(400, "This link has expired. Please ask for a new one.");
        return json(issue(t.userId));
    }

    // endregion

    // region Users

    private JsonObject newUser(String email, String password, boolean confirmed, int id) {
        int uid = id != 0 ? id : ++nextId;
        JsonObject u = new JsonObject();
        u.addProperty("UserId", uid);
        u.addProperty("Email", email);
        u.addProperty("FirstName", "");
        u.addProperty("LastName", "");
        u.addProperty("TeamName", email == null ? "Guest " + uid : email.replaceAll("@.*", ""));
        u.addProperty("UserStatus", email == null ? 0 : confirmed ? 20 : 10);
        u.addProperty("IsConfirmed", confirmed);
        u.addProperty("UserType", 0);
        u.addProperty("Balance", 0.0);
        u.addProperty("CreditBalance", 0.0);
        u.addProperty("WithdrawBalance", 0.0);
        u.addProperty("NumInvites", 0);
        u.addProperty("NumApprovedInvites", 0);
        u.addProperty("IsVerified", false);
        u.addProperty("IsOpen", true);
        u.addProperty("ProfilePic", "");
        u.addProperty("CreatedDate", now());
        JsonArray accounts = new JsonArray();
        if (email != null) {
            JsonObject a = new JsonObject();
            a.addProperty("Provider", 0);
            a.addProperty("UserId", uid);
            a.addProperty("email", email);
            accounts.add(a);
        }
        u.add("Accounts", accounts);
        users.put(uid, u);
        if (password != null) passwords.put(uid, password);
        return u;
    }

    private static final Set<String> FIXED = new HashSet<>(Arrays.asList("userid", "email", "password", "balance",
            "creditbalance", "withdrawbalance", "userstatus", "isconfirmed", "usertype", "accounts", "profilepic",
            "isverified", "verificationdate", "createddate", "userverification", "idverificationdetail", "key",
            "numinvites", "numapprovedinvites", "istransactions"));

    /** Copies what the user may change from a User body; dates are stored in the server's format. */
    private static void merge(JsonObject user, JsonObject body) {
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (FIXED.contains(e.getKey().toLowerCase(Locale.US)) || e.getValue().isJsonNull()) continue;
            user.add(e.getKey(), normalize(e.getValue()));
        }
    }

    private static JsonElement normalize(JsonElement v) {
        if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().matches("\\d{4}-\\d\\d-\\d\\dT.*")) {
            long t = parseDate(v.getAsString());
            if (t >= 0) return new JsonPrimitive(date(t));
        }
        return v;
    }

    private void confirm(JsonObject u) {
        u.addProperty("IsConfirmed", true);
        if (num(u, "UserStatus") == 10) u.addProperty("UserStatus", 20);
    }

    private Reply register(Request r) {
        JsonObject body = r.json();
        String email = str(body, "Email");
        if (empty(email)) {
            String device = r.header("deviceId");
            if (empty(device)) return error(400, "A device id is required.");
            Integer existing = guests.get(device);
            JsonObject g = existing != null ? users.get(existing) : newUser(null, null, false, 0);
            if (existing == null) {
                JsonObject a = new JsonObject();
                a.addProperty("Provider", 3);
                a.addProperty("DeviceUDID", device);
                a.addProperty("UserId", num(g, "UserId"));
                g.getAsJsonArray("Accounts").add(a);
                guests.put(device, num(g, "UserId"));
            }
            return json(clean(g));
        }
        if (userId(email) != 0) return error(400, "An account already exists for that e-mail address.");
        JsonArray accounts = get(body, "Accounts") != null && get(body, "Accounts").isJsonArray() ? get(body, "Accounts").getAsJsonArray() : new JsonArray();
        String password = str(body, "Password");
        if (empty(password) && accounts.size() == 0) return error(400, "A password is required.");
        JsonObject u = newUser(email.trim(), empty(password) ? null : password, false, 0);
        merge(u, body);
        for (JsonObject a : objects(accounts)) {
            if (accountOwner(a) != null) return error(400, "That account is already linked to another user.");
            u.getAsJsonArray("Accounts").add(account(a, num(u, "UserId")));
        }
        String promo = str(body, "PromoCode");
        if (!empty(promo)) {
            double credit = promoCredit(promo);
            JsonObject referrer = null;
            for (JsonObject o : users.values())
                if (o != u && promo.equalsIgnoreCase(str(o, "TeamName"))) referrer = o;
            if (referrer != null) {
                credit = 5.0;
                referrer.addProperty("NumInvites", num(referrer, "NumInvites") + 1);
                referrer.addProperty("NumApprovedInvites", num(referrer, "NumApprovedInvites") + 1);
            }
            if (credit > 0) record(u, 0, credit, null, promo, null);
        }
        // The reply is the user as registered: the app logs in with its e-mail and password, or
        // with its first account when one was sent (a Facebook sign-up).
        JsonObject reply = clean(u);
        reply.add("Accounts", accounts);
        if (!empty(password)) reply.addProperty("Password", password);
        return json(reply);
    }

    private double promoCredit(String code) {
        for (Map.Entry<String, JsonElement> e : promoCodes.entrySet())
            if (e.getKey().equalsIgnoreCase(code)) return e.getValue().getAsDouble();
        return 0;
    }

    private Reply saveUser(Request r) {
        JsonObject u = users.get(auth(r));
        merge(u, r.json());
        return json(clean(u));
    }

    private Reply saveOpen(Request r) {
        users.get(auth(r)).addProperty("IsOpen", bool(r.json(), "IsOpen"));
        return noContent();
    }

    private Reply saveEmail(Request r) {
        int uid = auth(r);
        JsonObject u = users.get(uid);
        String email = str(r.json(), "Email");
        if (empty(email) || !email.contains("@")) return error(400, "A valid e-mail address is required.");
        email = email.trim();
        int other = userId(email);
        if (other != 0 && other != uid) return error(400, "That e-mail address is already in use.");
        if (!email.equalsIgnoreCase(str(u, "Email"))) changeEmail(u, email);
        return json(clean(u));
    }

    private void changeEmail(JsonObject u, String email) {
        u.addProperty("Email", email);
        u.addProperty("IsConfirmed", false);
        if (num(u, "UserStatus") == 20) u.addProperty("UserStatus", 10);
        for (JsonObject a : objects(u.getAsJsonArray("Accounts")))
            if (num(a, "Provider") == 0) a.addProperty("email", email);
    }

    private Reply sendConfirmEmail(Request r) {
        int uid = auth(r);
        JsonObject u = users.get(uid);
        String email = str(r.json(), "Email");
        if (!empty(email) && !email.trim().equalsIgnoreCase(str(u, "Email"))) {
            int other = userId(email.trim());
            if (other != 0 && other != uid) return error(400, "That e-mail address is already in use.");
            changeEmail(u, email.trim());
        }
        if (empty(str(u, "Email"))) return error(400, "A valid e-mail address is required.");
        String key = UUID.randomUUID().toString();
        confirmKeys.put(key, uid);
        mail.put(str(u, "Email").toLowerCase(Locale.US), "confirm:" + url() + "confirm?key=" + key);
        return noContent();
    }

    /** The link in the confirmation mail. */
    private Reply confirmLink(Request r) {
        Integer uid = confirmKeys.remove(String.valueOf(r.q("key")));
        if (uid == null) return error(404, "This confirmation link is no longer valid.");
        confirm(users.get(uid));
        return new Reply(200, "Your e-mail address is confirmed.".getBytes(StandardCharsets.UTF_8), "text/plain");
    }

    private Reply sendMagicLink(Request r) {
        int uid = userId(str(r.json(), "Email"));
        if (uid == 0) return error(404, "There is no account for that e-mail address.");
        String key = UUID.randomUUID().toString().replace("-", "");
        magicKeys.put(key, new Token(uid, System.currentTimeMillis() + MAGIC_KEY_MILLIS));
        mail.put(str(users.get(uid), "Email").toLowerCase(Locale.US), "magic:" + key);
        return noContent();
    }

    private Reply resetPassword(Request r) {
        int uid = userId(str(r.json(), "Email"));
        if (uid == 0) return error(404, "There is no account for that e-mail address.");
        mail.put(str(users.get(uid), "Email").toLowerCase(Locale.US), "reset:" + UUID.randomUUID().toString().replace("-", ""));
        return noContent();
    }

    private Reply uploadPic(Request r) {
        int uid = auth(r);
        byte[] file = r.parts().get("uploaded_file");
        if (file == null || file.length == 0) return error(400, "No file was uploaded.");
        String name = "pics/" + uid + "-" + (++nextId) + ".jpg";
        files.put(name, file);
        users.get(uid).addProperty("ProfilePic", url() + name);
        return noContent();
    }

    // endregion

    // region Accounts

    private JsonObject account(JsonObject a, int userId) {
        JsonObject c = a.deepCopy();
        c.addProperty("UserId", userId);
        if (empty(str(c, "AccountId"))) c.addProperty("AccountId", "acct-" + Math.abs(String.valueOf(str(c, "AccessToken")).hashCode()));
        return c;
    }

    /** The user holding an account of the same provider with the same AccountId or AccessToken. */
    private JsonObject accountOwner(JsonObject a) {
        int provider = num(a, "Provider");
        String id = str(a, "AccountId"), token = str(a, "AccessToken");
        for (JsonObject u : users.values())
            for (JsonObject o : objects(u.getAsJsonArray("Accounts")))
                if (num(o, "Provider") == provider && provider != 0
                        && ((!empty(id) && id.equals(str(o, "AccountId"))) || (!empty(token) && token.equals(str(o, "AccessToken")))))
                    return u;
        return null;
    }

    private Reply connectAccount(Request r) {
        int uid = auth(r);
        JsonObject body = r.json();
        JsonObject owner = accountOwner(body);
        if (owner != null && num(owner, "UserId") != uid) return json(null);
        JsonArray accounts = users.get(uid).getAsJsonArray("Accounts");
        JsonObject a = account(body, uid);
        removeAccounts(accounts, num(body, "Provider"));
        accounts.add(a);
        return json(a);
    }

    private Reply disconnectAccount(Request r) {
        int uid = auth(r);
        int provider = num(r.json(), "Provider");
        if (provider != 0) removeAccounts(users.get(uid).getAsJsonArray("Accounts"), provider);
        return noContent();
    }

    private static void removeAccounts(JsonArray accounts, int provider) {
        for (int i = accounts.size() - 1; i >= 0; i--)
            if (num(accounts.get(i).getAsJsonObject(), "Provider") == provider) accounts.remove(i);
    }

    // endregion

    // region Money

    private static double cents(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Moves the balances and records the transaction (types: 0 credit, 1 deposit, 2 winnings, 3 entry fee, 4 withdrawal). */
    private JsonObject record(JsonObject u, int type, double amount, String key, String promo, JsonObject challenger) {
        double balance = dbl(u, "Balance"), credit = dbl(u, "CreditBalance"), withdraw = dbl(u, "WithdrawBalance");
        switch (type) {
            case 0: credit += amount; break;
            case 1:
            case 2: balance += amount; withdraw += amount; break;
            case 3:
                double fromCredit = Math.min(credit, amount);
                credit -= fromCredit;
                balance -= amount - fromCredit;
                withdraw = Math.min(withdraw, balance);
                break;
            case 4: balance -= amount; withdraw -= amount; break;
            default: throw new Fail(400, "Unknown transaction type " + type + ".");
        }
        u.addProperty("Balance", cents(balance));
        u.addProperty("CreditBalance", cents(credit));
        u.addProperty("WithdrawBalance", cents(withdraw));
        JsonObject t = new JsonObject();
        t.addProperty("TransactionId", ++nextId);
        t.addProperty("UserId", num(u, "UserId"));
        t.addProperty("User", str(u, "TeamName"));
        t.addProperty("TransactionType", type);
        t.addProperty("Amount", type == 3 || type == 4 ? -amount : amount);
        t.addProperty("TransactionKey", key);
        t.addProperty("PromoCode", promo);
        t.addProperty("TransactionStatus", 1);
        t.addProperty("CreatedDate", now());
        if (challenger != null) {
            t.addProperty("ChallengerId", num(challenger, "ChallengerId"));
            t.addProperty("ChallengeId", num(challenger, "ChallengeId"));
            t.addProperty("Challenge", str(find("contests", "ChallengeId", num(challenger, "ChallengeId")), "Title"));
        }
        t.add("Balance", u.get("Balance"));
        t.add("CreditBalance", u.get("CreditBalance"));
        t.add("WithdrawBalance", u.get("WithdrawBalance"));
        tables.get("transactions").add(t);
        return t;
    }

    private Reply saveTransaction(Request r) {
        int uid = auth(r);
        JsonObject u = users.get(uid);
        JsonObject body = r.json();
        if (num(body, "UserId") != 0 && num(body, "UserId") != uid) return error(403, "You may only add transactions to your own account.");
        int type = num(body, "TransactionType");
        double amount = cents(Math.abs(dbl(body, "Amount")));
        String key = str(body, "TransactionKey");
        for (JsonObject t : table("transactions"))
            if (!empty(key) && key.equals(str(t, "TransactionKey")) && num(t, "UserId") == uid) return json(t);
        if (amount <= 0) return error(400, "The amount must be more than zero.");
        if (type == 4) {
            if (num(u, "UserStatus") != 20) return error(403, "Please confirm your e-mail address before you withdraw.");
            if (amount > dbl(u, "WithdrawBalance"))
                return error(403, String.format(Locale.US, "You can withdraw at most $%.2f.", dbl(u, "WithdrawBalance")));
        } else if (type == 3 && amount > dbl(u, "Balance") + dbl(u, "CreditBalance")) {
            return error(403, "Insufficient funds.");
        } else if (type == 0 || type == 2) {
            return error(403, "Credits and winnings are given by the server only.");
        }
        JsonObject t = record(u, type, amount, key, str(body, "PromoCode"), null);
        String promo = str(body, "PromoCode");
        if (type == 1 && !empty(promo) && promoCredit(promo) > 0) record(u, 0, promoCredit(promo), null, promo, null);
        return json(t);
    }

    private Reply getTransactions(Request r) {
        int uid = auth(r);
        JsonArray a = new JsonArray();
        List<JsonObject> mine = table("transactions").stream().filter(t -> num(t, "UserId") == uid).collect(Collectors.toList());
        for (int i = mine.size() - 1; i >= 0; i--) a.add(mine.get(i));
        return json(a);
    }

    // endregion

    // region Contests and challengers

    private boolean isLive(JsonObject contest) {
        return num(contest, "SeasonId") == year;
    }

    private boolean isOver(JsonObject contest) {
        int status = num(contest, "Status");
        String end = str(contest, "EndDate");
        return (status != 0 && status != 1) || (end != null && parseDate(end) < System.currentTimeMillis());
    }

    private List<JsonObject> challengersOf(int contestId) {
        return table("challengers").stream()
                .filter(c -> num(c, "ChallengeId") == contestId && num(c, "ChallengerStatus") != -1)
                .collect(Collectors.toList());
    }

    private List<JsonObject> mine(int uid, int contestId) {
        return challengersOf(contestId).stream().filter(c -> num(c, "UserId") == uid).collect(Collectors.toList());
    }

    private int rank(JsonObject ch) {
        int rank = 1;
        for (JsonObject o : challengersOf(num(ch, "ChallengeId")))
            if (num(o, "Points") > num(ch, "Points")) rank++;
        return rank;
    }

    /** 0 not allowed (over or full, for one not in it), 10 verification required (paid), 20 none needed. */
    private int joinStatus(JsonObject contest, int uid) {
        int id = num(contest, "ChallengeId");
        boolean in = !mine(uid, id).isEmpty();
        int max = num(contest, "MaxChallengers");
        if (!in && (isOver(contest) || (max > 0 && challengersOf(id).size() >= max))) return 0;
        if (dbl(contest, "EntryFee") <= 0) return 20;
        return verifiedFor(uid, id) != null ? 20 : 10;
    }

    /** The user's valid verification for that contest made in the last hours, or null. */
    private JsonObject verifiedFor(int uid, int contestId) {
        for (JsonObject v : table("verifications"))
            if (num(v, "UserId") == uid && num(v, "_ChallengeId") == contestId && bool(v, "IsValid")
                    && parseDate(str(v, "CreatedDate")) > System.currentTimeMillis() - VERIFICATION_MILLIS) return v;
        return null;
    }

    private JsonObject challengerView(JsonObject ch) {
        JsonObject c = clean(ch);
        c.addProperty("Rank", rank(ch));
        JsonObject u = users.get(num(ch, "UserId"));
        if (u != null) {
            c.addProperty("TeamName", str(u, "TeamName"));
            c.addProperty("Pic", str(u, "ProfilePic"));
        }
        return c;
    }

    private JsonObject contestView(JsonObject contest, int uid, JsonObject ch, List<JsonObject> challengers) {
        JsonObject c = clean(contest);
        int id = num(contest, "ChallengeId");
        List<JsonObject> mine = mine(uid, id);
        if (ch == null && !mine.isEmpty()) ch = mine.get(mine.size() - 1);
        c.addProperty("NumChallengers", challengersOf(id).size());
        c.addProperty("Attempt", mine.size());
        c.addProperty("JoinStatus", joinStatus(contest, uid));
        if (ch != null) {
            c.addProperty("ChallengerId", num(ch, "ChallengerId"));
            c.addProperty("ChallengerStatus", num(ch, "ChallengerStatus"));
            c.addProperty("ChallengerRank", rank(ch));
            c.addProperty("ChallengerInning", num(ch, "ChallengerInning"));
        }
        JsonObject u = users.get(uid);
        c.add("Balance", u.get("Balance"));
        c.add("CreditBalance", u.get("CreditBalance"));
        c.add("WithdrawBalance", u.get("WithdrawBalance"));
        JsonArray list = new JsonArray();
        for (JsonObject o : challengers) list.add(challengerView(o));
        c.add("Challengers", list);
        return c;
    }

    private JsonObject contest(int contestId) {
        JsonObject c = find("contests", "ChallengeId", contestId);
        if (c == null) throw new Fail(404, "That contest was not found.");
        return c;
    }

    private JsonObject ownChallenger(int uid, int challengerId) {
        JsonObject ch = challenger(challengerId);
        if (ch == null || num(ch, "UserId") != uid) throw new Fail(404, "That contest entry was not found.");
        return ch;
    }

    private Reply getChallenge(Request r) {
        int uid = auth(r);
        JsonObject ch = ownChallenger(uid, r.qInt("ChallengerId", 0));
        return json(contestView(contest(num(ch, "ChallengeId")), uid, ch, java.util.Collections.singletonList(ch)));
    }

    private Reply getChallengeByUser(Request r) {
        int uid = auth(r);
        JsonObject contest = contest(r.qInt("ChallengeId", 0));
        List<JsonObject> mine = new ArrayList<>(mine(uid, num(contest, "ChallengeId")));
        java.util.Collections.reverse(mine);
        return json(contestView(contest, uid, mine.isEmpty() ? null : mine.get(0), mine));
    }

    private Reply getChallenges(Request r) {
        int uid = auth(r);
        boolean live = r.qInt("isLive", 1) == 1;
        int page = Math.max(1, r.qInt("page", 1)), size = r.qInt("pageSize", 20);
        List<JsonObject> rows = new ArrayList<>();
        List<JsonObject> all = table("challengers");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject ch = all.get(i);
            JsonObject contest = find("contests", "ChallengeId", num(ch, "ChallengeId"));
            if (num(ch, "UserId") != uid || contest == null || isLive(contest) != live
                    || hidden.contains(uid + ":" + num(contest, "ChallengeId"))) continue;
            rows.add(contestView(contest, uid, ch, java.util.Collections.singletonList(ch)));
        }
        return json(page(rows, page, size));
    }

    private Reply getOpenChallenges(Request r) {
        int uid = auth(r);
        boolean live = r.qInt("isLive", 1) == 1;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject contest : table("contests"))
            if (bool(contest, "IsPublic") && bool(contest, "IsAvailable") && !isOver(contest) && isLive(contest) == live)
                rows.add(contestView(contest, uid, null, java.util.Collections.<JsonObject>emptyList()));
        return json(page(rows, 1, r.qInt("pageCount", 20)));
    }

    private Reply getChallengers(Request r) {
        int uid = auth(r);
        JsonObject ch = challenger(r.qInt("ChallengerId", 0));
        if (ch == null) return error(404, "That contest entry was not found.");
        if (mine(uid, num(ch, "ChallengeId")).isEmpty()) return error(403, "You are not in this contest.");
        List<JsonObject> rows = challengersOf(num(ch, "ChallengeId")).stream().map(this::challengerView)
                .sorted(Comparator.comparingInt(c -> num(c, "Rank"))).collect(Collectors.toList());
        return json(array(rows));
    }

    private JsonObject joinContest(int uid, JsonObject contest) {
        JsonObject u = users.get(uid);
        int id = num(contest, "ChallengeId");
        double fee = dbl(contest, "EntryFee");
        int max = num(contest, "MaxChallengers"), attempts = num(contest, "MaxAttempts");
        List<JsonObject> mine = mine(uid, id);
        if (isOver(contest)) throw new Fail(403, "This contest is closed.");
        if (max > 0 && challengersOf(id).size() >= max) throw new Fail(403, "This contest is full.");
        if (attempts > 0 && mine.size() >= attempts) throw new Fail(403, "You have used every entry of this contest.");
        if (fee > 0) {
            if (num(u, "UserStatus") == 0) throw new Fail(403, "Sign up to play paid contests.");
            if (num(u, "UserStatus") != 20) throw new Fail(403, "Please confirm your e-mail address first.");
            if (joinStatus(contest, uid) != 20) throw new Fail(403, "Verification is required to join this contest.");
            if (fee > dbl(u, "Balance") + dbl(u, "CreditBalance")) throw new Fail(403, "Insufficient funds.");
        }
        JsonObject ch = new JsonObject();
        ch.addProperty("ChallengerId", ++nextId);
        ch.addProperty("ChallengeId", id);
        ch.addProperty("UserId", uid);
        for (String k : new String[]{"TeamName", "FirstName", "LastName"}) ch.addProperty(k, str(u, k));
        ch.addProperty("Pic", str(u, "ProfilePic"));
        for (String k : new String[]{"Points", "Runs", "Hits", "Bases", "Outs", "Errors", "_Diamond"}) ch.addProperty(k, 0);
        ch.add("Innings", new JsonArray());
        ch.addProperty("ChallengerInning", 1);
        ch.addProperty("ChallengerStatus", 1);
        ch.addProperty("Attempt", mine.size() + 1);
        ch.addProperty("ChallengeStart", now());
        table("challengers").add(ch);
        if (fee > 0) record(u, 3, fee, null, null, ch);
        return ch;
    }

    private Reply join(Request r) {
        int uid = auth(r);
        JsonObject contest = contest(num(r.json(), "ChallengeId"));
        JsonObject ch = joinContest(uid, contest);
        return json(contestView(contest, uid, ch, java.util.Collections.singletonList(ch)));
    }

    private Reply hideChallenge(Request r) {
        int uid = auth(r);
        JsonObject contest = contest(num(r.json(), "ChallengeId"));
        hidden.add(uid + ":" + num(contest, "ChallengeId"));
        return json(contestView(contest, uid, null, java.util.Collections.<JsonObject>emptyList()));
    }

    private Reply pokeChallenge(Request r) {
        int uid = auth(r);
        return json(contestView(contest(num(r.json(), "ChallengeId")), uid, null, java.util.Collections.<JsonObject>emptyList()));
    }

    private Reply createChallenge(Request r) {
        int uid = auth(r);
        JsonObject body = r.json();
        JsonObject c = new JsonObject();
        c.addProperty("ChallengeId", ++nextId);
        c.addProperty("Title", empty(str(body, "Title")) ? "Private contest" : str(body, "Title"));
        c.addProperty("SubTitle", str(body, "SubTitle"));
        c.addProperty("Description", str(body, "Description"));
        c.addProperty("SeasonId", num(body, "SeasonId") > 0 ? num(body, "SeasonId") : year);
        c.addProperty("NumInnings", num(body, "NumInnings") > 0 ? num(body, "NumInnings") : 3);
        c.addProperty("EntryFee", 0.0);
        c.addProperty("MaxChallengers", num(body, "MaxChallengers"));
        c.addProperty("MaxAttempts", 1);
        c.addProperty("StartDate", now());
        c.addProperty("EndDate", dataDate("now+1d"));
        c.addProperty("Status", 1);
        c.addProperty("IsPublic", false);
        c.addProperty("IsAvailable", true);
        c.addProperty("ChallengeType", 1);
        c.add("Prizes", new JsonArray());
        table("contests").add(c);
        JsonObject ch = joinContest(uid, c);
        return json(contestView(c, uid, ch, java.util.Collections.singletonList(ch)));
    }

    private Reply forfeit(Request r) {
        JsonObject ch = ownChallenger(auth(r), num(r.json(), "challengerId"));
        ch.addProperty("ChallengerStatus", -2);
        for (JsonObject p : picksOf(num(ch, "ChallengerId")))
            if (num(p, "PickStatus") >= 0 && num(p, "PickStatus") <= 2) p.addProperty("PickStatus", -1);
        return noContent();
    }

    /** Scores the entry again from its completed picks. */
    private Reply reprocess(Request r) {
        int uid = auth(r);
        JsonObject ch = ownChallenger(uid, r.qInt("challengerId", 0));
        for (String k : new String[]{"Points", "Runs", "Hits", "Bases", "Outs", "_Diamond"}) ch.addProperty(k, 0);
        ch.add("Innings", new JsonArray());
        ch.addProperty("ChallengerInning", 1);
        ch.addProperty("ChallengerStatus", 1);
        for (JsonObject p : picksOf(num(ch, "ChallengerId")))
            if (num(p, "PickStatus") == 3) complete(p, str(p, "OutcomeId"));
        return json(contestView(contest(num(ch, "ChallengeId")), uid, ch, java.util.Collections.singletonList(ch)));
    }

    // endregion

    // region Games, at-bats and picks

    private List<JsonObject> onDecks(int seasonId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject game : table("games")) {
            if (num(game, "SeasonId") != seasonId) continue;
            for (JsonObject atBat : table("atBats")) {
                if (!str(game, "RGameId").equals(str(atBat, "RGameId"))) continue;
                JsonObject d = game.deepCopy();
                for (Map.Entry<String, JsonElement> e : atBat.entrySet()) d.add(e.getKey(), e.getValue());
                d.addProperty("IsPickAllowed", !bool(game, "IsGameOver"));
                list.add(d);
            }
        }
        return list;
    }

    private JsonObject onDeck(int seasonId, String gameId, int atBatNum) {
        for (JsonObject d : onDecks(seasonId))
            if (str(d, "RGameId").equals(gameId) && num(d, "AtBatNum") == atBatNum) return d;
        return null;
    }

    private Reply getOnDecks(Request r) {
        int uid = auth(r);
        JsonObject contest = contest(r.qInt("ChallengeId", 0));
        int season = r.qInt("SeasonId", 0) > 0 ? r.qInt("SeasonId", 0) : num(contest, "SeasonId");
        List<JsonObject> mine = mine(uid, num(contest, "ChallengeId"));
        JsonObject ch = mine.isEmpty() ? null : mine.get(mine.size() - 1);
        JsonArray a = new JsonArray();
        for (JsonObject d : onDecks(season)) {
            if (ch != null && duplicate(ch, str(d, "RGameId"), num(d, "AtBatNum"))) d.addProperty("IsPickAllowed", false);
            d.remove("OutcomeId");
            a.add(d);
        }
        return json(a);
    }

    private List<JsonObject> picksOf(int challengerId) {
        return table("picks").stream().filter(p -> num(p, "ChallengerId") == challengerId).collect(Collectors.toList());
    }

    private boolean duplicate(JsonObject ch, String gameId, int atBatNum) {
        for (JsonObject p : picksOf(num(ch, "ChallengerId")))
            if (num(p, "PickStatus") >= 0 && gameId.equals(str(p, "RGameId")) && num(p, "RAtBatNum") == atBatNum) return true;
        return false;
    }

    private JsonObject ownPick(int uid, int pickId) {
        JsonObject p = pick(pickId);
        if (p == null || num(p, "UserId") != uid) throw new Fail(404, "That pick was not found.");
        return p;
    }

    /** Makes a pick for the entry from a Pick body; throws a Fail when it is not allowed. */
    private JsonObject makePick(int uid, JsonObject ch, JsonObject body) {
        JsonObject contest = contest(num(ch, "ChallengeId"));
        int status = num(ch, "ChallengerStatus");
        if (status != 0 && status != 1) throw new Fail(400, "This contest entry is over.");
        String gameId = String.valueOf(str(body, "RGameId"));
        int atBatNum = num(body, "RAtBatNum");
        JsonObject d = onDeck(num(contest, "SeasonId"), gameId, atBatNum);
        if (d == null || bool(d, "IsGameOver")) throw new Fail(400, "That at-bat is not open for picks.");
        if (duplicate(ch, gameId, atBatNum)) throw new Fail(400, "You already picked this at-bat.");
        int verificationId = num(body, "VerificationId");
        if (joinStatus(contest, uid) != 20) {
            JsonObject v = find("verifications", "VerificationId", verificationId);
            if (v == null || !bool(v, "IsValid") || num(v, "UserId") != uid)
                throw new Fail(403, "Your location must be verified to make picks in this contest.");
        }
        int count = 0;
        for (JsonObject p : picksOf(num(ch, "ChallengerId"))) if (num(p, "PickStatus") >= 0) count++;
        JsonObject p = new JsonObject();
        p.addProperty("PickId", ++nextId);
        p.addProperty("ChallengeId", num(contest, "ChallengeId"));
        p.addProperty("ChallengerId", num(ch, "ChallengerId"));
        p.addProperty("ChallengeType", num(contest, "ChallengeType"));
        p.addProperty("ChallengerStatus", status);
        p.addProperty("UserId", uid);
        p.addProperty("seasonId", num(contest, "SeasonId"));
        int requested = num(body, "PickStatus");
        p.addProperty("PickStatus", isLive(contest) ? (requested >= 0 && requested <= 2 ? requested : 1) : 2);
        for (String k : new String[]{"RGameId", "HomeTeam", "AwayTeam", "HomeRuns", "AwayRuns", "EventDate", "BatterFirstName", "BatterLastName",
                "BatterPlayerId", "BatterMLBAMId", "BatterHand", "BatterAVG", "BatterPic", "PitcherFirstName", "PitcherLastName", "PitcherPlayerId",
                "PitcherMLBAMId", "PitcherHand", "PitcherERA", "PitcherWins", "PitcherLosses", "PitcherPic"})
            if (d.has(k)) p.add(k, d.get(k));
        p.addProperty("RAtBatNum", atBatNum);
        p.addProperty("RInningNum", num(d, "InningNum"));
        p.addProperty("RInningHalf", str(d, "InningHalf"));
        p.addProperty("ROuts", num(d, "Outs"));
        p.addProperty("RDiamondType", num(d, "DiamondType"));
        p.addProperty("VerificationId", verificationId);
        p.addProperty("VAtBatNum", count + 1);
        p.addProperty("VInningNum", num(ch, "ChallengerInning"));
        p.addProperty("VInningHalf", "T");
        p.addProperty("StartDiamondType", num(ch, "_Diamond"));
        p.addProperty("EndDiamondType", num(ch, "_Diamond"));
        for (String k : new String[]{"Outs", "Hits", "Bases", "Runs", "Errors", "Balls", "Strikes"}) p.addProperty(k, 0);
        p.addProperty("IsFinalPick", false);
        p.add("Pitches", new JsonArray());
        p.addProperty("CreatedDate", now());
        p.addProperty("UpdatedDate", now());
        table("picks").add(p);
        return p;
    }

    private Reply savePick(Request r) {
        int uid = auth(r);
        JsonObject body = r.json();
        return json(clean(makePick(uid, ownChallenger(uid, num(body, "ChallengerId")), body)));
    }

    /** The same at-bat for every live entry of the user that can still take it. */
    private Reply savePickMultiple(Request r) {
        int uid = auth(r);
        JsonObject body = r.json();
        JsonArray ids = new JsonArray();
        for (JsonObject ch : new ArrayList<>(table("challengers"))) {
            JsonObject contest = find("contests", "ChallengeId", num(ch, "ChallengeId"));
            int status = num(ch, "ChallengerStatus");
            if (num(ch, "UserId") != uid || contest == null || !isLive(contest) || isOver(contest) || (status != 0 && status != 1)) continue;
            try {
                ids.add(num(makePick(uid, ch, body), "PickId"));
            } catch (Fail skipped) {
                // that entry cannot take this at-bat
            }
        }
        return json(ids);
    }

    private Reply removePick(Request r) {
        JsonObject p = ownPick(auth(r), num(r.json(), "PickId"));
        int status = num(p, "PickStatus");
        if (status == 2 || status == 3) return error(400, "This pick is already in play and cannot be removed.");
        if (status != -2) {
            p.addProperty("PickStatus", -2);
            p.addProperty("UpdatedDate", now());
        }
        return json(clean(p));
    }

    private Reply processPick(Request r) {
        int uid = auth(r);
        JsonObject p = ownPick(uid, num(r.json(), "PickId"));
        if (num(p, "PickStatus") == 2) {
            JsonObject d = onDeck(num(p, "seasonId"), str(p, "RGameId"), num(p, "RAtBatNum"));
            String outcome = d == null ? null : str(d, "OutcomeId");
            complete(p, outcome == null ? "GO" : outcome);
        } else if (num(p, "PickStatus") != 3) {
            return error(400, "This pick is not at bat.");
        }
        return json(clean(p));
    }

    private Reply pollPicks(Request r) {
        int uid = auth(r);
        JsonArray a = new JsonArray();
        String csv = r.q("pickIds");
        for (String id : (csv == null ? "" : csv).split(",")) {
            if (id.trim().isEmpty()) continue;
            JsonObject p = pick(Integer.parseInt(id.trim()));
            if (p == null || num(p, "UserId") != uid) return error(410, "Your picks have changed. Loading them again.");
            a.add(clean(p));
        }
        return json(a);
    }

    private Reply getPicks(Request r) {
        int uid = auth(r);
        JsonObject ch = ownChallenger(uid, r.qInt("ChallengerId", 0));
        return json(array(picksOf(num(ch, "ChallengerId")).stream().map(StubServer::cleanCopy).collect(Collectors.toList())));
    }

    /** Completes the pick with the outcome and moves its entry's line score, bases and innings on. */
    private void complete(JsonObject p, String code) {
        Object[] o = OUTCOMES.get(code == null ? "" : code.toUpperCase(Locale.US));
        if (o == null) throw new Fail(400, "Unknown outcome " + code + ".");
        JsonObject ch = challenger(num(p, "ChallengerId"));
        JsonObject contest = find("contests", "ChallengeId", num(ch, "ChallengeId"));
        int hits = (Integer) o[2], advance = (Integer) o[3], outs = (Integer) o[4];
        int diamond = num(ch, "_Diamond"), start = diamond, runs = 0, bases = 0;
        if (advance > 0) {
            int moved = diamond << advance;
            runs = Integer.bitCount(moved & ~7) + (advance == 4 ? 1 : 0);
            diamond = (moved & 7) | (advance < 4 ? 1 << (advance - 1) : 0);
            bases = advance;
        } else if (advance < 0) {
            bases = 1;
            if ((diamond & 1) == 0) diamond |= 1;
            else if ((diamond & 2) == 0) diamond |= 3;
            else if ((diamond & 4) == 0) diamond |= 7;
            else runs = 1;
        }
        int inningOuts = num(ch, "Outs") + outs;
        if (outs == 2) diamond &= ~1;
        if (code.equalsIgnoreCase("SF") && (diamond & 4) != 0 && inningOuts < 3) {
            runs++;
            diamond &= ~4;
        }
        int inning = num(ch, "ChallengerInning");
        JsonArray innings = ch.getAsJsonArray("Innings");
        while (innings.size() < inning) innings.add(0);
        innings.set(inning - 1, new JsonPrimitive(innings.get(inning - 1).getAsInt() + runs));
        boolean last = false;
        if (inningOuts >= 3) {
            inningOuts = 0;
            diamond = 0;
            inning++;
            if (contest != null && inning > num(contest, "NumInnings")) {
                last = true;
                inning = num(contest, "NumInnings");
                ch.addProperty("ChallengerStatus", 2);
            }
        }
        ch.addProperty("ChallengerInning", inning);
        ch.addProperty("Outs", inningOuts);
        ch.addProperty("_Diamond", diamond);
        ch.addProperty("Hits", num(ch, "Hits") + hits);
        ch.addProperty("Bases", num(ch, "Bases") + bases);
        ch.addProperty("Runs", num(ch, "Runs") + runs);
        ch.addProperty("Points", num(ch, "Points") + bases + runs);
        p.addProperty("PickStatus", 3);
        p.addProperty("OutcomeId", (String) o[0]);
        p.addProperty("Outcome", (String) o[1]);
        p.addProperty("Details", (String) o[1]);
        p.addProperty("Hits", hits);
        p.addProperty("Bases", bases);
        p.addProperty("Runs", runs);
        p.addProperty("Outs", inningOuts == 0 && outs > 0 ? 3 : inningOuts);
        p.addProperty("StartDiamondType", start);
        p.addProperty("EndDiamondType", diamond);
        p.addProperty("IsFinalPick", last);
        p.addProperty("ChallengerStatus", num(ch, "ChallengerStatus"));
        p.addProperty("UpdatedDate", now());
    }

    private Reply getAd(Request r) {
        auth(r);
        List<JsonObject> ads = table("ads");
        if (ads.isEmpty()) return noContent();
        int last = r.qInt("lastAdId", 0), next = 0;
        for (int i = 0; i < ads.size(); i++) if (num(ads.get(i), "AdId") == last) next = (i + 1) % ads.size();
        return json(ads.get(next));
    }

    // endregion

    // region Verification

    private JsonObject stateAt(double lat, double lon) {
        for (JsonObject s : table("states")) {
            JsonArray box = s.getAsJsonArray("Box");
            if (box != null && lat >= box.get(0).getAsDouble() && lat <= box.get(1).getAsDouble()
                    && lon >= box.get(2).getAsDouble() && lon <= box.get(3).getAsDouble()) return s;
        }
        return null;
    }

    /** User (identity form; a verified user, as on a deposit, may send the location alone) or contest (location, plus the form when it is sent) verification. */
    private Reply saveVerification(Request r, boolean contestCheck) {
        int uid = auth(r);
        JsonObject u = users.get(uid);
        JsonObject body = r.json();
        int contestId = num(body, "ChallengeId");
        if (contestId == 0 && num(body, "ChallengerId") != 0) contestId = num(ownChallenger(uid, num(body, "ChallengerId")), "ChallengeId");
        boolean form = (!contestCheck && !bool(u, "IsVerified")) || !empty(str(body, "FirstName"));
        double lat = dbl(body, "Lat"), lon = dbl(body, "Lon");
        String msg = null;
        JsonObject state = null;
        long dob = -1;
        int age = 0;
        if (form) {
            for (String k : new String[]{"FirstName", "LastName", "DOB", "Street1", "City", "ZipCode"})
                if (msg == null && empty(str(body, k))) msg = "Please fill in every field.";
            state = find("states", "StateId", num(body, "ResidencyStateId"));
            dob = parseDate(str(body, "DOB"));
            if (msg == null && (state == null || dob < 0)) msg = "Please check your state and date of birth.";
            if (msg == null) {
                Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC")), born = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                born.setTimeInMillis(dob);
                age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR) - (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR) ? 1 : 0);
                if (age < num(state, "MinAge"))
                    msg = String.format(Locale.US, "You must be at least %d to play paid contests in %s.", num(state, "MinAge"), str(state, "Name"));
                else if (!bool(state, "IsPaidContests")) msg = "Paid contests are not available in " + str(state, "Name") + ".";
            }
        } else if (!bool(u, "IsVerified")) {
            msg = "Please verify your identity first.";
        }
        if (contestCheck || lat != 0 || lon != 0) {
            JsonObject here = stateAt(lat, lon);
            if (msg == null && lat == 0 && lon == 0) msg = "Your location is needed to play this contest.";
            else if (msg == null && here == null) msg = "Paid contests are not available where you are.";
            else if (msg == null && !bool(here, "IsPaidContests")) msg = "Paid contests are not available in " + str(here, "Name") + ".";
            if (here != null && state == null) state = here;
        }
        JsonObject v = new JsonObject();
        v.addProperty("VerificationId", ++nextId);
        v.addProperty("UserId", uid);
        v.addProperty("IsValid", msg == null);
        v.addProperty("Msg", msg == null ? "Verified." : msg);
        if (state != null) {
            v.addProperty("State", str(state, "Name"));
            v.addProperty("StateId", num(state, "StateId"));
            v.addProperty("Country", str(state, "Country"));
            v.addProperty("CountryId", num(state, "CountryId"));
        }
        if (dob >= 0) v.addProperty("DOB", date(dob));
        v.addProperty("Age", age);
        v.addProperty("Lat", lat);
        v.addProperty("Lon", lon);
        v.addProperty("CreatedDate", now());
        v.addProperty("_ChallengeId", contestId);
        table("verifications").add(v);
        if (msg == null && form) {
            for (String k : new String[]{"FirstName", "LastName"}) u.addProperty(k, str(body, k));
            u.addProperty("DOB", date(dob));
            u.addProperty("ResidencyStateId", num(state, "StateId"));
            u.addProperty("ResidencyState", str(state, "Name"));
            u.addProperty("IsVerified", true);
            u.addProperty("VerificationDate", now());
            JsonObject id = new JsonObject();
            id.addProperty("IdVerificationId", nextId);
            id.addProperty("UserId", uid);
            id.addProperty("FirstName", str(body, "FirstName"));
            id.addProperty("LastName", str(body, "LastName"));
            id.addProperty("DateOfBirth", date(dob));
            id.addProperty("AddressStreet1", str(body, "Street1"));
            id.addProperty("AddressCity", str(body, "City"));
            id.addProperty("AddressState", str(state, "Label"));
            id.addProperty("AddressZip", str(body, "ZipCode"));
            id.addProperty("VerificationDate", now());
            id.addProperty("VerificationStatus", 1);
            u.add("IdVerificationDetail", id);
        }
        if (msg == null) u.add("userVerification", clean(v));
        return json(clean(v));
    }

    // endregion

    // region Stats and leaderboard

    /** The user's own totals, from their challengers, picks and prize transactions. */
    private JsonObject statsRow(int uid, Boolean live) {
        JsonObject u = users.get(uid);
        int games = 0, won = 0, innings = 0, points = 0, runs = 0, hits = 0, bases = 0, ab = 0, onBase = 0, hrs = 0;
        for (JsonObject ch : table("challengers")) {
            JsonObject contest = find("contests", "ChallengeId", num(ch, "ChallengeId"));
            if (num(ch, "UserId") != uid || contest == null || (live != null && isLive(contest) != live)) continue;
            games++;
            if (num(ch, "ChallengerStatus") == 2 && rank(ch) == 1) won++;
            innings += num(ch, "ChallengerStatus") == 2 ? num(contest, "NumInnings") : num(ch, "ChallengerInning") - 1;
            points += num(ch, "Points");
            runs += num(ch, "Runs");
            hits += num(ch, "Hits");
            bases += num(ch, "Bases");
            for (JsonObject p : picksOf(num(ch, "ChallengerId"))) {
                if (num(p, "PickStatus") != 3) continue;
                ab++;
                if (num(p, "Bases") > 0) onBase++;
                if ("HR".equals(str(p, "OutcomeId"))) hrs++;
            }
        }
        double winnings = 0;
        for (JsonObject t : table("transactions")) if (num(t, "UserId") == uid && num(t, "TransactionType") == 2) winnings += dbl(t, "Amount");
        JsonObject s = new JsonObject();
        s.addProperty("UserId", uid);
        s.addProperty("Name", (String.valueOf(str(u, "FirstName")) + " " + String.valueOf(str(u, "LastName"))).replace("null", "").trim());
        s.addProperty("TeamName", str(u, "TeamName"));
        s.addProperty("Pic", str(u, "ProfilePic"));
        s.addProperty("Season", String.valueOf(year));
        s.addProperty("SeasonId", year);
        s.addProperty("Points", points);
        s.addProperty("Runs", runs);
        s.addProperty("Hits", hits);
        s.addProperty("Bases", bases);
        s.addProperty("Hrs", hrs);
        s.addProperty("AB", ab);
        s.addProperty("BA", ab == 0 ? 0.0 : Math.round(1000.0 * hits / ab) / 1000.0);
        s.addProperty("OBP", ab == 0 ? 0.0 : Math.round(1000.0 * onBase / ab) / 1000.0);
        s.addProperty("RP9", innings == 0 ? 0.0 : Math.round(100.0 * runs * 9 / innings) / 100.0);
        s.addProperty("GamesPlayed", games);
        s.addProperty("GamesWon", won);
        s.addProperty("Innings", innings);
        s.addProperty("Hours", 0);
        s.addProperty("TotalWinnings", cents(winnings));
        return s;
    }

    private JsonObject stats(int uid, Boolean live) {
        JsonObject s = statsRow(uid, live);
        s.addProperty("UpdatedDate", now());
        List<JsonObject> board = leaderboard(uid, live == null || live, year, false);
        for (JsonObject row : board) if (num(row, "UserId") == uid) s.addProperty("Rank", num(row, "Rank"));
        return s;
    }

    private Reply userStatsAggregate(Request r) {
        auth(r);
        int uid = r.qInt("UserId", 0);
        if (!users.containsKey(uid)) return error(404, "That user was not found.");
        JsonArray a = new JsonArray();
        a.add(stats(uid, r.q("IsLive") == null ? null : r.qInt("IsLive", 1) == 1));
        return json(a);
    }

    /** The data file's rows plus the signed-in user's own row, ranked by points. */
    private List<JsonObject> leaderboard(int uid, boolean live, int seasonId, boolean friends) {
        Set<Integer> mates = new HashSet<>();
        for (JsonObject ch : table("challengers"))
            if (num(ch, "UserId") == uid) for (JsonObject o : challengersOf(num(ch, "ChallengeId"))) mates.add(num(o, "UserId"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : table("leaderboard"))
            if (bool(row, "Live") == live && num(row, "UserId") != uid && (!friends || mates.contains(num(row, "UserId")))) rows.add(clean(row));
        rows.add(statsRow(uid, live));
        rows.sort(Comparator.comparingInt(o -> -num(o, "Points")));
        for (JsonObject row : rows) {
            int rank = 1;
            for (JsonObject o : rows) if (num(o, "Points") > num(row, "Points")) rank++;
            row.addProperty("Rank", rank);
            row.addProperty("SeasonId", seasonId);
            row.addProperty("Season", String.valueOf(seasonId));
            int ab = num(row, "AB");
            row.addProperty("BA", String.format(Locale.US, "%.3f", ab == 0 ? 0.0 : (double) num(row, "Hits") / ab).replaceFirst("^0", ""));
            row.addProperty("UpdatedDate", now());
            row.remove("Live");
        }
        return rows;
    }

    private Reply getLeaderboard(Request r) {
        int uid = auth(r);
        int seasonId = r.qInt("seasonId", year);
        boolean live = r.q("IsLive") != null ? r.qInt("IsLive", 1) == 1 : seasonId == year;
        List<JsonObject> rows = leaderboard(uid, live, seasonId, r.qInt("friends", 0) == 1);
        return json(page(rows, Math.max(1, r.qInt("page", 1)), r.qInt("pageSize", 50)));
    }

    private Reply getFriends(Request r) {
        int uid = auth(r);
        Map<Integer, JsonObject> friends = new LinkedHashMap<>();
        for (JsonObject ch : table("challengers")) {
            if (num(ch, "UserId") != uid) continue;
            for (JsonObject o : challengersOf(num(ch, "ChallengeId"))) {
                if (num(o, "UserId") == uid) continue;
                JsonObject f = new JsonObject();
                f.addProperty("UserId", num(o, "UserId"));
                for (String k : new String[]{"TeamName", "FirstName", "LastName"}) f.addProperty(k, str(o, k));
                f.addProperty("ProfilePic", str(o, "Pic"));
                friends.put(num(o, "UserId"), f);
            }
        }
        return json(array(new ArrayList<>(friends.values())));
    }

    // endregion

    // region Helpers

    private JsonObject find(String table, String key, int id) {
        for (JsonObject o : tables.get(table)) if (num(o, key) == id) return o;
        return null;
    }

    private JsonArray list(String table) {
        return array(tables.get(table).stream().map(StubServer::cleanCopy).collect(Collectors.toList()));
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) a.add(o);
        return a;
    }

    private static JsonArray page(List<JsonObject> rows, int page, int size) {
        int from = Math.min(rows.size(), (page - 1) * size), to = Math.min(rows.size(), from + size);
        return array(rows.subList(from, to));
    }

    private static JsonObject clean(JsonObject o) {
        return o == null ? null : cleanCopy(o);
    }

    private static String now() {
        return date(System.currentTimeMillis());
    }

    /** Data-file values: SeasonId 0 / -1 become this year / last year, "now+2h" dates become dates. */
    private void resolve(JsonElement e) {
        if (e.isJsonArray()) for (JsonElement c : e.getAsJsonArray()) resolve(c);
        if (!e.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
            JsonElement v = m.getValue();
            if (m.getKey().equalsIgnoreCase("SeasonId") && v.isJsonPrimitive() && v.getAsInt() <= 0) m.setValue(new JsonPrimitive(year + v.getAsInt()));
            else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().startsWith("now")) m.setValue(new JsonPrimitive(dataDate(v.getAsString())));
            else resolve(v);
        }
    }

    // endregion
}
