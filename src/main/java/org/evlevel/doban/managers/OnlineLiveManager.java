/*
 * Opens live chat rooms in the external Chrome browser and turns server JSON into Room lists.
 * enterRoomAction checks the room and builds an enter or open URL, which
 * openExternalChromeWithLogin extends with the URL-encoded session key. getOpenRooms fetches
 * joined rooms and active chat-room ids through two tasks, waiting on each. It keeps only the
 * joined rooms whose chat-room id appears in the active list and marks them enabled.
 * getOpenRoomsOnly and getOpenRoomsInfo apply the same matching to lists the caller already holds.
 */
package org.evlevel.doban.managers;

import android.content.Context;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.models.Room;
import org.evlevel.doban.server.ChatRoomsTask;
import org.evlevel.doban.server.JoinRoomsTask;
import org.evlevel.doban.utils.BasicUtil;
import org.evlevel.tools.BasicUtils;
import org.evlevel.tools.string.StringUtils;

public class OnlineLiveManager {

    /**
     * Application context from ApplicationLoader. Browser launches and toasts use it rather than
     * the context passed into the room methods.
     */
    Context mContext;

    public OnlineLiveManager() {
        mContext = ApplicationLoader.applicationContext;
    }

    /**
     * Appends with "&", so the url must already carry a query string such as "...?id=42". The key
     * is URL-encoded as UTF-8, and any exception is printed and the browser is not opened.
     */
    public void openExternalChromeWithLogin(String url) {
        try {
            url += "&key=" + URLEncoder.encode(ApplicationLoader.accounts.getOldSessionKey(), "UTF-8");
            BasicUtil.callChromeBrowser(mContext, url);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty urls are dropped without any message.
     */
    public void openExternalChrome(String url) {
        if (StringUtils.isNullOrEmpty(url)) return;
        try {
            BasicUtil.callChromeBrowser(mContext, url);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void enterRoom(Context context, Room room) {
        enterRoomAction(context, room, false);
    }

    public void openRoom(Context context, Room room) {
        enterRoomAction(context, room, true);
    }

    /**
     * A null room shows an empty-info toast. Entering (isOpen false) also requires the room to be
     * managed or enabled, otherwise a not-open toast is shown; opening skips that check. Both
     * paths pass the chat-room id as the id query parameter.
     */
    public void enterRoomAction(Context context, Room room, boolean isOpen) {
        if (room == null) {
            BasicUtils.showToast(mContext, mContext.getString(R.string.msg_room_info_empty));
            return;
        }

        if (!isOpen && !room.isManaged() && !room.isEnabled()) {
            BasicUtils.showToast(mContext, mContext.getString(R.string.msg_room_is_not_open));
            return;
        }

        String apiUrl = "https://doin.example/api/online/enter_room?id=" + room.getChatRoomId();
        if (isOpen) {
            apiUrl = "https://doin.example/api/online/open_room?id=" + room.getChatRoomId();
        }
        openExternalChromeWithLogin(apiUrl);
    }

    /**
     * Every field is read with getInt or getString, so a missing or mistyped key throws
     * JSONException instead of leaving the field unset.
     */
    public Room parseJsonRoom(JSONObject json) throws JSONException {
        if (json == null) return null;
        Room room = new Room();
        room.setId(json.getInt("id"));
        room.setTitle(json.getString("title"));
        room.setChatRoomId(json.getString("chat_room_id"));
        room.setRoomType(json.getInt("room_type"));
        room.setCreator(json.getString("nick_name"));
        room.setMemo(json.getString("memo"));
        room.setMaxUserCount(json.getInt("max_user_count"));
        room.setCreatedAt(json.getString("created_at"));
        room.setStreamKey(json.getString("stream_key"));
        return room;
    }

    /**
     * A bad element throws out of the loop, so no partial list is returned; a null array yields an
     * empty list.
     */
    public ArrayList<Room> parseJsonRoom(JSONArray json) throws JSONException {
        if (json == null) return new ArrayList<>();
        ArrayList<Room> rooms = new ArrayList<>();
        for (int idx = 0; idx < json.length(); idx++) {
            Room room = parseJsonRoom(json.getJSONObject(idx));
            rooms.add(room);
        }
        return rooms;
    }

    /**
     * Expects an object holding a "rooms" array. Any parse failure is printed and the initial
     * empty list is returned, so callers get an empty list rather than an exception.
     */
    public ArrayList<Room> parseJsonRoom(String jsonString) throws JSONException {
        ArrayList<Room> rooms = new ArrayList<>();
        if(StringUtils.isNullOrEmpty(jsonString)) return rooms;
        try {
            JSONObject json = new JSONObject(jsonString);
            JSONArray array = json.getJSONArray("rooms");
            rooms = parseJsonRoom(array);
        }catch (Exception e){
            e.printStackTrace();
        }
        return rooms;
    }

    /**
     * Unlike parseJsonRoom, this returns null for a null or empty string. A parse error midway
     * returns the ids read before it.
     */
    public ArrayList<String> parseJsonChatRoom(String jsonString) throws JSONException {
        if(StringUtils.isNullOrEmpty(jsonString)) return null;
        ArrayList<String> chatRooms = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(jsonString);
            JSONArray array = json.getJSONArray("rooms");
            for (int idx = 0; idx < array.length(); idx++) {
                chatRooms.add(array.getString(idx));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return chatRooms;
    }

    /**
     * Builds a new list in chatRooms order, holding the first room that matches each id. The
     * matched Room objects are set enabled, so the caller's list sees that change too, and a
     * repeated id adds the same room twice.
     */
    public ArrayList<Room> getOpenRoomsOnly(ArrayList<Room> rooms, ArrayList<String> chatRooms) {
        ArrayList<Room> newRooms = new ArrayList<>();
        if (rooms == null || rooms.size() <= 0 || chatRooms == null || chatRooms.size() <= 0) {
            return newRooms;
        }
        for (int idx = 0; idx < chatRooms.size(); idx++) {
            String chatRoomId = chatRooms.get(idx);
            if (!StringUtils.isNullOrEmpty(chatRoomId)) {
                for (int kdx = 0; kdx < rooms.size(); kdx++) {
                    if (chatRoomId.equals(rooms.get(kdx).getChatRoomId())) {
                        Room r = rooms.get(kdx);
                        r.setEnabled(true);
                        newRooms.add(r);
                        break;
                    }
                }
            }
        }
        return newRooms;
    }

    /**
     * Reorders the caller's list in place, moving each matched room to the front and enabling it.
     * Each match is inserted at index 0, so the last matched id ends up first: rooms [A,B,C] with
     * ids [C,A] becomes [C,A,B], then [A,C,B]. Empty inputs return rooms unchanged.
     */
    public ArrayList<Room> getOpenRoomsInfo(ArrayList<Room> rooms, ArrayList<String> chatRooms) {
        if (rooms == null || rooms.size() <= 0 || chatRooms == null || chatRooms.size() <= 0) {
            return rooms;
        }
        for (int idx = 0; idx < chatRooms.size(); idx++) {
            String chatRoomId = chatRooms.get(idx);
            if (!StringUtils.isNullOrEmpty(chatRoomId)) {
                for (int kdx = 0; kdx < rooms.size(); kdx++) {
                    if (chatRoomId.equals(rooms.get(kdx).getChatRoomId())) {
                        Room r = rooms.get(kdx);
                        rooms.remove(r);
                        r.setEnabled(true);
                        rooms.add(0, r);
                        // Stop at the first match, because the list has just been changed and kdx
                        // no longer points where it did.
                        break;
                    }
                }
            }
        }
        return rooms;
    }

    /**
     * Waits on the task's get() for the response, blocking the calling thread; failures give an
     * empty list.
     */
    public ArrayList<Room> getJoinRooms() {
        ArrayList<Room> rooms = new ArrayList<>();
        try {
            String jsonString = new JoinRoomsTask().execute().get();
            rooms = parseJsonRoom(jsonString);
        } catch (Exception e){
            e.printStackTrace();
        }
        return rooms;
    }

    /**
     * Returns null when the task's response is null or empty, because parseJsonChatRoom does.
     */
    public ArrayList<String> getChatRooms() {
        ArrayList<String> rooms = new ArrayList<>();
        try {
            String jsonString = new ChatRoomsTask().execute().get();
            rooms = parseJsonChatRoom(jsonString);
        } catch (Exception e){
            e.printStackTrace();
        }
        return rooms;
    }

    /**
     * Skips the chat-room request when there are no joined rooms. If getChatRooms returns null,
     * the size call throws and the catch leaves the result empty.
     */
    public ArrayList<Room> getOpenRooms() {
        ArrayList<Room> rooms = new ArrayList<>();
        try {
            ArrayList<Room> jRooms = getJoinRooms();
            if (jRooms.size() <= 0) return rooms;
            ArrayList<String> cRooms = getChatRooms();
            for (int idx = 0; idx < cRooms.size(); idx++) {
                String chatRoomId = cRooms.get(idx);
                if (!StringUtils.isNullOrEmpty(chatRoomId)) {
                    for (int kdx = 0; kdx < jRooms.size(); kdx++) {
                        if (chatRoomId.equals(jRooms.get(kdx).getChatRoomId())) {
                            Room r = jRooms.get(kdx);
                            r.setEnabled(true);
                            rooms.add(r);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return rooms;
    }
}
