// The app's stand-in server for tests and the start (not part of the app): the data and routes.
// Users and content come from stubs/server/data.json; what the app saves (diary, my book, play
// reports) lives here for the run. The user of a call is the one that its "key" field names.
package stub;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the app's HTTP calls from the JSON text given to the constructor and from lists it fills
 * during the run. answer drops one trailing slash from the path, picks a route, and returns a JSON
 * string, or null when no route matches. Every call first looks up its user by decrypting the key
 * field with the data's sec_key and matching the id and password against the users array. A call
 * without a usable key runs with no user: its saves are refused and its diary, my book and
 * practice lists come back empty. Saved diaries, my book days and play reports share one id
 * counter and are found again only under the user who saved them. answer is synchronized, so only
 * one request at a time changes the lists or the counter.
 */
final class StandInStore {
    private final JSONObject data;
    private final List<JSONObject> videos = new ArrayList<>();
    private final List<JSONObject> diaries = new ArrayList<>();
    private final List<JSONObject> mybooks = new ArrayList<>();
    private final List<JSONObject> plays = new ArrayList<>();
    private long nextId = 1;

    StandInStore(String json) throws JSONException {
        data = new JSONObject(json);
        // A video with "count" stands for that many numbered videos, so one category has pages.
        JSONArray list = data.getJSONArray("videos");
        for (int i = 0; i < list.length(); i++) {
            JSONObject v = list.getJSONObject(i);
            int count = v.optInt("count", 0);
            for (int n = 0; n < Math.max(count, 1); n++) {
                JSONObject copy = new JSONObject(v.toString());
                copy.put("id", v.getInt("id") + n);
                if (count > 0) {
                    copy.put("title", v.getString("title") + " " + (n + 1));
                }
                videos.add(copy);
            }
        }
    }

    /** The JSON answer for a path, or null when no route has it. */
    synchronized String answer(String path, Map<String, String> p) throws JSONException {
        JSONObject user = userOfKey(p.get("key"));
        String uid = user == null ? null : user.getString("id");
        switch (path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path) {
            case "/mobile/app_login": return login(user(first(p, "login_id", "id"), str(first(p, "password", "pw"))));
            case "/mobile/app_login_check": return login(user);
            case "/mobile/sync": return sync(uid, p);
            case "/api/center": return centers();
            case "/mobile/diary_save": return diarySave(uid, p);
            case "/mobile/diary_read": return diaryRead(find(diaries, "sn", p.get("id"), uid));
            case "/mobile/diary_delete": return result(diaries.remove(find(diaries, "sn", p.get("id"), uid)));
            case "/mobile/mybook_read": return mybookRead(uid, day(p.get("ymd")));
            case "/mobile/mybook_save": return mybookSave(uid, day(p.get("ymd")), p.get("seq"), p.get("memo"));
            case "/mobile/mybook_delete": return result(mybooks.remove(find(mybooks, "id", p.get("id"), uid)));
            case "/mobile/mybook_list": return mybookList(uid, digits(p.get("date")));
            case "/mobile/notice_latest": return noticeLatest();
            case "/api/online/rooms": return rooms("all", user);
            case "/api/online/joined_rooms": return rooms("joined", user);
            case "/api/online/manage_rooms": return rooms("created", user);
            case "/rooms": return openChatRooms();
            case "/api/online/videos": return videos(p, false);
            case "/api/online/study_videos": return videos(p, true);
            default: return null;
        }
    }

    // ---- users

    /** Decrypts "yyyyMMddHHmmss,<user id>,<password>" (AES/ECB, Base64) as Security.encrypt makes it. */
    private JSONObject userOfKey(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(
                    data.getString("sec_key").getBytes(StandardCharsets.UTF_8), "AES"));
            String plain = new String(cipher.doFinal(Base64.getMimeDecoder().decode(key)),
                    StandardCharsets.UTF_8);
            String[] parts = plain.split(",", 3);
            return parts.length == 3 ? user(parts[1], parts[2]) : null;
        } catch (Exception e) {
            return null; // a bad key is a call for no user
        }
    }

    /** The user with this id (and this password, unless it is null), or null. */
    private JSONObject user(String id, String password) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("id").equals(id) && (password == null || u.getString("password").equals(password))) {
                return u;
            }
        }
        return null;
    }

    private String login(JSONObject u) throws JSONException {
        if (u == null) {
            return new JSONObject().put("rst", 0).put("user_id", "").put("msg", "login refused").toString();
        }
        return new JSONObject().put("rst", 1).put("user_id", u.getString("id"))
                .put("user_name", u.getString("user_name")).put("nick_name", u.getString("nick_name"))
                .put("level_code", u.getString("level_code")).put("gender", u.getString("gender"))
                .put("is_exist_open_event", "N").toString();
    }

    // ---- play reports and centers

    /** Keeps a play report (all its fields but key) under the user and the day it came. */
    private String sync(String uid, Map<String, String> p) throws JSONException {
        if (uid == null) {
            return result(false);
        }
        JSONObject play = new JSONObject();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("key")) {
                play.put(e.getKey(), e.getValue());
            }
        }
        String tdate = day(p.get("tdate"));
        play.put("sn", nextId++).put("user", uid).put("tdate", tdate.isEmpty() ? now().substring(0, 8) : tdate);
        plays.add(play);
        return new JSONObject().put("result", true).put("sn", play.getLong("sn")).toString();
    }

    /** The two lists go out as strings holding JSON: DepartmentModel parses them a second time. */
    private String centers() throws JSONException {
        JSONObject c = data.getJSONObject("centers");
        return new JSONObject().put("version", c.getInt("version"))
                .put("category", c.getJSONArray("category").toString())
                .put("center", c.getJSONArray("center").toString()).toString();
    }

    // ---- diary

    private String diarySave(String uid, Map<String, String> p) throws JSONException {
        String id = p.get("id") == null ? "" : p.get("id");
        JSONObject d = id.isEmpty() ? new JSONObject() : find(diaries, "sn", id, uid);
        if (uid == null || d == null) {
            return new JSONObject().put("result", false).put("id", id).toString();
        }
        if (id.isEmpty()) {
            d.put("sn", nextId++).put("user", uid).put("regdate", now());
            diaries.add(d);
        }
        String datetime = digits(p.get("datetime"));
        if (!datetime.isEmpty()) {
            d.put("regdate", (datetime + "000000").substring(0, 14));
        }
        d.put("title", str(p.get("title"))).put("memo", str(p.get("memo")));
        return new JSONObject().put("result", true).put("id", String.valueOf(d.getLong("sn"))).toString();
    }

    /** An entry that is missing or not the user's reads as sn 0 with empty fields. */
    private String diaryRead(JSONObject d) throws JSONException {
        if (d == null) {
            return new JSONObject().put("sn", 0).put("title", "").put("memo", "").put("regdate", "").toString();
        }
        return new JSONObject().put("sn", d.getLong("sn")).put("title", d.getString("title"))
                .put("memo", d.getString("memo")).put("regdate", d.getString("regdate")).toString();
    }

    // ---- my book

    private String mybookRead(String uid, String ymd) throws JSONException {
        JSONObject m = find(mybooks, "ymd", ymd, uid);
        if (m == null) {
            m = new JSONObject().put("id", 0).put("ymd", ymd).put("memo1", "").put("memo2", "").put("memo3", "");
        }
        return mybookRow(m).toString();
    }

    private String mybookSave(String uid, String ymd, String seq, String memo) throws JSONException {
        if (uid == null || ymd.length() != 8 || !("1".equals(seq) || "2".equals(seq) || "3".equals(seq))) {
            return result(false);
        }
        JSONObject m = find(mybooks, "ymd", ymd, uid);
        if (m == null) {
            m = new JSONObject().put("id", nextId++).put("user", uid).put("ymd", ymd)
                    .put("memo1", "").put("memo2", "").put("memo3", "");
            mybooks.add(m);
        }
        m.put("memo" + seq, str(memo));
        return new JSONObject().put("result", true).put("id", m.getLong("id")).toString();
    }

    private static JSONObject mybookRow(JSONObject m) throws JSONException {
        return new JSONObject().put("id", m.getLong("id")).put("ymd", m.getString("ymd"))
                .put("memo1", m.getString("memo1")).put("memo2", m.getString("memo2"))
                .put("memo3", m.getString("memo3"));
    }

    /**
     * The user's diaries, my book days and practice days in a month (yyyyMM) or on a day
     * (yyyyMMdd). Each array goes out as a string holding JSON: MybookCalendar parses it again.
     * Dates are yyyyMMdd(HHmmss), since the calendar takes the day from characters 6 to 8.
     */
    private String mybookList(String uid, String prefix) throws JSONException {
        JSONArray diary = new JSONArray();
        JSONArray mybook = new JSONArray();
        JSONArray hanggong = new JSONArray();
        if (uid != null) {
            for (JSONObject d : diaries) {
                if (d.getString("user").equals(uid) && d.getString("regdate").startsWith(prefix)) {
                    diary.put(new JSONObject().put("sn", d.getLong("sn")).put("title", d.getString("title"))
                            .put("regdate", d.getString("regdate")));
                }
            }
            for (JSONObject m : mybooks) {
                if (m.getString("user").equals(uid) && m.getString("ymd").startsWith(prefix)) {
                    mybook.put(mybookRow(m));
                }
            }
            // One row per day: a play report counts one hanggong unless it carries hgcount;
            // main_count and read_book are taken from the reports that carry them.
            Map<String, JSONObject> days = new TreeMap<>();
            for (JSONObject play : plays) {
                String tdate = play.getString("tdate");
                if (play.getString("user").equals(uid) && tdate.startsWith(prefix)) {
                    JSONObject row = days.get(tdate);
                    if (row == null) {
                        row = new JSONObject().put("sn", play.getLong("sn")).put("tdate", tdate).put("read_book", "N");
                        days.put(tdate, row);
                    }
                    row.put("hgcount", String.valueOf(row.optInt("hgcount") + play.optInt("hgcount", 1)));
                    row.put("main_count", String.valueOf(row.optInt("main_count") + play.optInt("main_count", 0)));
                    if ("Y".equals(play.optString("read_book"))) {
                        row.put("read_book", "Y");
                    }
                }
            }
            for (JSONObject row : days.values()) {
                hanggong.put(row);
            }
        }
        return new JSONObject().put("diary", diary.toString()).put("mybook", mybook.toString())
                .put("hanggong", hanggong.toString()).toString();
    }

    // ---- notices, rooms, videos

    private String noticeLatest() throws JSONException {
        JSONArray notices = data.getJSONArray("notices");
        JSONObject latest = null;
        for (int i = 0; i < notices.length(); i++) {
            JSONObject n = notices.getJSONObject(i);
            if (latest == null || (n.getString("date") + n.getInt("sn")).compareTo(
                    latest.getString("date") + latest.getInt("sn")) > 0) {
                latest = n;
            }
        }
        JSONObject answer = new JSONObject();
        if (latest != null) {
            answer.put("item", new JSONObject().put("sn", String.valueOf(latest.getInt("sn")))
                    .put("title", latest.getString("title")).put("date", latest.getString("date")));
        }
        return answer.toString();
    }

    /** All rooms, or the ones the user joined (listed in data.json), or the ones the user created. */
    private String rooms(String which, JSONObject user) throws JSONException {
        JSONArray all = data.getJSONArray("rooms");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            boolean wanted = which.equals("all") || (user != null && (which.equals("joined")
                    ? contains(user.optJSONArray("joined"), r.getInt("id"))
                    : user.getString("id").equals(r.getString("owner"))));
            if (wanted) {
                out.put(new JSONObject().put("id", r.getInt("id")).put("title", r.getString("title"))
                        .put("chat_room_id", r.getString("chat_room_id")).put("room_type", r.getInt("room_type"))
                        .put("nick_name", user(r.getString("owner"), null).getString("nick_name"))
                        .put("memo", r.getString("memo")).put("max_user_count", r.getInt("max_user_count"))
                        .put("created_at", r.getString("created_at")).put("stream_key", r.getString("stream_key")));
            }
        }
        return new JSONObject().put("rooms", out).toString();
    }

    /** The chat ids of the open rooms, a plain array of strings. */
    private String openChatRooms() throws JSONException {
        JSONArray all = data.getJSONArray("rooms");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optBoolean("open")) {
                out.put(all.getJSONObject(i).getString("chat_room_id"));
            }
        }
        return new JSONObject().put("rooms", out).toString();
    }

    /** One page (from 1) of a category; category 0 means every category of the endpoint. */
    private String videos(Map<String, String> p, boolean study) throws JSONException {
        int category = toInt(p.get("category"), 0);
        int page = Math.max(toInt(p.get("page"), 1), 1);
        int limit = Math.max(toInt(p.get("limit"), 60), 1);
        List<JSONObject> matching = new ArrayList<>();
        for (JSONObject v : videos) {
            int c = v.getInt("category");
            if (category == 0 ? (c > 100) == study : c == category) {
                matching.add(v);
            }
        }
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * limit; i < Math.min(page * limit, matching.size()); i++) {
            JSONObject v = matching.get(i);
            JSONObject u = user(v.getString("user_id"), null);
            int id = v.getInt("id");
            out.put(new JSONObject().put("id", id).put("title", v.getString("title"))
                    .put("image_url", "https://videos.example/thumbs/" + id + ".jpg")
                    .put("mobile_video_url", "https://videos.example/media/" + id + ".mp4")
                    .put("memo", v.getString("memo")).put("created_at", v.getString("created_at"))
                    .put("user_name", u.getString("user_name")).put("nick_name", u.getString("nick_name")));
        }
        return new JSONObject().put("videos", out).toString();
    }

    // ---- helpers

    /** The user's entry whose {@code field} reads as {@code value}, or null. */
    private static JSONObject find(List<JSONObject> list, String field, String value, String uid) throws JSONException {
        for (JSONObject o : list) {
            if (o.getString("user").equals(uid) && o.get(field).toString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static boolean contains(JSONArray ids, int id) {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optInt(i) == id) {
                return true;
            }
        }
        return false;
    }

    private static String result(boolean ok) throws JSONException {
        return new JSONObject().put("result", ok).toString();
    }

    private static String first(Map<String, String> p, String a, String b) {
        return p.get(a) != null ? p.get(a) : p.get(b);
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    /** yyyyMMdd from yyyy-MM-dd, yyyyMMdd or a longer date-time; "" when there is none. */
    private static String day(String s) {
        String d = digits(s);
        return d.length() >= 8 ? d.substring(0, 8) : d;
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
    }
}
