/*
 * Exercises how OnlineLiveManager marks and orders rooms against a list of open chat ids. It does
 * this with fixed lists and with the rooms it gets after a login, and it also checks what openRoom
 * starts when Chrome is not installed. The helpers number the rooms 1..n in input order and print
 * each one as its id with "+" when it is enabled, so one expected string encodes the order and the
 * enabled flags together.
 */
package org.evlevel.doban.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;

import org.evlevel.doban.TestSupport;
import org.evlevel.doban.models.Room;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The room-list merging rules: which rooms are open and in what order; Chrome missing. */
@RunWith(RobolectricTestRunner.class)
public class OnlineLiveManagerTest {
    private final OnlineLiveManager m = new OnlineLiveManager();

    /**
     * Ids are 1-based input positions, and chat ids may repeat, which lets a test tell which of
     * two equal chat ids was picked.
     */
    private static ArrayList<Room> rooms(String... chatIds) {
        ArrayList<Room> list = new ArrayList<>();
        for (int i = 0; i < chatIds.length; i++) {
            Room r = new Room();
            r.setId(i + 1);
            r.setChatRoomId(chatIds[i]);
            list.add(r);
        }
        return list;
    }

    /** "id" for each room, "+" after an enabled one. */
    private static String ids(ArrayList<Room> list) {
        StringBuilder s = new StringBuilder();
        for (Room r : list) {
            s.append(r.getId()).append(r.isEnabled() ? "+" : "").append(" ");
        }
        return s.toString().trim();
    }

    private static ArrayList<String> open(String... ids) {
        return new ArrayList<>(Arrays.asList(ids));
    }

    @Test
    public void openRoomsInfoMovesEachOpenRoomToTheFrontInPlace() {
        ArrayList<Room> list = rooms("a", "b", "c", "d");
        // The list passed in is changed and returned. Trace: "c" moves room 3 to the front, then
        // "a" moves room 1 in front of it; "" and "x" match nothing, which gives "1+ 3+ 2 4". A
        // null open list leaves the rooms unchanged and none enabled.
        assertSame(list, m.getOpenRoomsInfo(list, open("c", "", "x", "a")));
        assertEquals("1+ 3+ 2 4", ids(list));
        assertEquals("1 2", ids(m.getOpenRoomsInfo(rooms("a", "b"), null)));
    }

    @Test
    public void openRoomsOnlyFollowsTheChatOrderAndTakesTheFirstMatch() {
        // The result follows the order of the open list: "c" picks room 3, "x" picks nothing, and
        // "a" picks room 1, not the duplicate room 4. Rooms that are not open are dropped, so an
        // empty open list gives an empty result.
        assertEquals("3+ 1+", ids(m.getOpenRoomsOnly(rooms("a", "b", "c", "a"), open("c", "x", "a"))));
        assertEquals("", ids(m.getOpenRoomsOnly(rooms("a"), open())));
    }

    @Test
    public void openRoomsFromTheServerAreTheJoinedOnesThatAreOpen() throws Exception {
        TestSupport.login();
        // Only rooms 1 and 3 of the list built from the logged-in account come back, both enabled.
        assertEquals("1+ 3+", ids(m.getOpenRooms()));
    }

    @Test
    public void aClosedRoomIsOpenedAtChromesStorePageWithoutChrome() throws Exception {
        TestSupport.login();
        // The room with chat id "chat-evening" is room 1; with no Chrome on the device, the
        // activity started has Chrome's market details page as its data.
        m.openRoom(null, rooms("chat-evening").get(0));
        assertEquals("market://details?id=com.android.chrome",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
