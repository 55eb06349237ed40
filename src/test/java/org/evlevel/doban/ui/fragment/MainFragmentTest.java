package org.evlevel.doban.ui.fragment;

import static org.evlevel.doban.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.MainActivity;
import org.evlevel.doban.R;
import org.evlevel.doban.TestSupport;
import org.evlevel.doban.db.dao.Plan;
import org.evlevel.doban.models.PlanModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home screen: plan strip, latest notice, open rooms, what each tile opens, water, back. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
    private MainActivity a;

    private MainFragment start() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = a.findViewById(R.id.tv_board_title);
        waitUntil(() -> title.getText().length() > 0);
        return (MainFragment) a.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The plan strip's buttons, a blank as "_". */
    private String strip() {
        ViewGroup g = a.findViewById(R.id.layout_plan_free);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < g.getChildCount(); i++) {
            CharSequence t = ((TextView) g.getChildAt(i)).getText();
            s.append(i > 0 ? "|" : "").append(t.length() > 0 ? t : "_");
        }
        return s.toString();
    }

    /** Clicks a view; what it opened (activity and extras, fragment, dialog) or toasted; back home. */
    private String open(View v) {
        ShadowToast.reset();
        v.performClick();
        return opened();
    }

    private String opened() {
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fm = a.getSupportFragmentManager();
        Intent i = shadowOf(a).getNextStartedActivity();
        if (i != null) {
            Bundle e = i.getExtras();
            String s = i.getComponent().getClassName().replaceAll(".*\\.", "");
            for (String k : e == null ? new java.util.TreeSet<String>() : new java.util.TreeSet<>(e.keySet())) {
                s += " " + k + "=" + e.get(k);
            }
            return s;
        }
        Fragment f = fm.findFragmentById(R.id.content_main);
        if (!(f instanceof MainFragment)) {
            // the centers' list loads in the background: let it land before leaving the screen
            if (f instanceof CenterFragment) waitUntil(() -> ((android.widget.ListView) f.getView().findViewById(R.id.listview)).getCount() > 0);
            fm.popBackStackImmediate();
            return f.getClass().getSimpleName();
        }
        for (Fragment d : fm.getFragments()) {
            if (d instanceof DialogFragment) {
                ((DialogFragment) d).dismiss();
                fm.executePendingTransactions();
                return d.getClass().getSimpleName();
            }
        }
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private String open(int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            s.append(s.length() > 0 ? ", " : "").append(open(a.findViewById(id)));
        }
        return s.toString();
    }

    private View plan(int i) {
        return ((ViewGroup) a.findViewById(R.id.layout_plan_free)).getChildAt(i);
    }

    @Test
    public void homeScreenShowsAndOpensEveryJob() throws Exception {
        TestSupport.startServer();
        // A guest: the notice, no rooms call, the login toast for notices and records.
        MainFragment f = start();
        assertEquals("3월 수련 일정 안내 Mar 2", text(R.id.tv_board_title) + " " + text(R.id.tv_board_date));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(f.mRoomsTemp.isEmpty());
        assertEquals("Enter", text(R.id.online_new_btn));
        String login = a.getString(R.string.please_login);
        assertEquals(login + ", " + login + ", " + login, open(R.id.layout_board, R.id.btn_mybook_record, R.id.btn_mybook_search));

        // Logged in: two of the three listed rooms are open on the chat server.
        TestSupport.login();
        f = start();
        waitUntil(() -> text(R.id.online_new_btn).equals("Room created"));
        assertEquals(2, f.mRooms.size());
        assertEquals("Hanggong, 3 rounds|Hanggong, 2 rounds and 60 min|Main training, 60 min|Main training, 45 min|Hanggong, 12 rounds|╋", strip());
        assertEquals("PlanListFormalFragment, PlanListSimpleFragment, AlarmListFragment, Pager CATEGORY=0, Pager CATEGORY=1, "
                        + "CenterFragment, SettingActivity, OnlineMainActivity, OnlineMainActivity, NoticeMainActivity, MybookDialog, MybookCalendar",
                open(R.id.btn_plan_formal, R.id.btn_plan_simple, R.id.btn_menu_1, R.id.btn_menu_2, R.id.btn_menu_3, R.id.btn_menu_4,
                        R.id.btn_menu_5, R.id.online_new_btn, R.id.layout_online_live, R.id.layout_board, R.id.btn_mybook_record, R.id.btn_mybook_search));
        // 12 hanggong with rounds: the choice dialog (the setting is on); no hanggong: the player; the add button.
        assertEquals("HanggongChoiceDialog, AudioActivity PLAN_ID=17, PlanAddFragment", open(plan(0)) + ", " + open(plan(2)) + ", " + open(plan(5)));

        // One plan: the add button, then blanks up to six; twelve: only the first eleven.
        for (long id = 16; id <= 19; id++) {
            PlanModel.delete(id);
        }
        start();
        assertEquals("Hanggong, 3 rounds|╋|_|_|_|_", strip());
        assertEquals("null", open(plan(2)));
        for (int n = 2; n <= 12; n++) {
            Plan p = new Plan();
            p.setPtype(2);
            p.setTitle("P" + n);
            p.setOrderIdx(n);
            ApplicationLoader.databaseManager.insert(p);
        }
        start();
        assertEquals("Hanggong, 3 rounds|P2|P3|P4|P5|P6|P7|P8|P9|P10|P11|╋", strip());

        // The menu's water item; back shows the exit toast (a second press would end the JVM: System.exit).
        shadowOf(a).clickMenuItem(R.id.water);
        assertEquals("WaterSoundActivity act=play", opened());
        a.onBackPressed();
        assertEquals(a.getString(R.string.msg_exit_confirm), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}
