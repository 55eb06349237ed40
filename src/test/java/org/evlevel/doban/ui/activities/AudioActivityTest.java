/*
 * Drives AudioActivity through a whole saved plan in real time, from the intro to the outro. Along
 * the way it checks the times, titles, images, play and pause, seeking, a swipe and the menu
 * toggles, and that reaching the end sends a "playEnd" sync that changes the server's report for
 * today. The other tests check that a plan which can't be built closes with a toast, that
 * AudioManager releases an earlier ment player, and the track lists and times PlanManager builds
 * from a plan id or from extras. The player's progress reaches the views through the main looper,
 * so most checks wait with TestSupport.waitUntil instead of reading once.
 */
package org.evlevel.doban.ui.activities;

import static org.evlevel.doban.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.TestSupport;
import org.evlevel.doban.managers.AudioManager;
import org.evlevel.doban.managers.PlanManager;
import org.evlevel.doban.services.EmptyService;
import org.evlevel.doban.services.SyncService;
import org.evlevel.doban.utils.MediaTrack;
import org.evlevel.doban.utils.HttpUtils;
import org.evlevel.tools.DateUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The training player: a saved plan plays from start to end; PlanManager's track list and times. */
@RunWith(RobolectricTestRunner.class)
public class AudioActivityTest {
    private AudioActivity a;
    /**
     * Records every data source a player is given. Copy-on-write lets the list be read while
     * entries are appended by whichever thread prepares a player.
     */
    private final List<DataSource> sounds = new CopyOnWriteArrayList<>();

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The play button shows its image as a background rather than a drawable, so the drawable is
     * tried first and the background second.
     */
    private int image(int id) {
        ImageView v = a.findViewById(id);
        return shadowOf(v.getDrawable() != null ? v.getDrawable() : v.getBackground()).getCreatedFromResId();
    }

    /**
     * Idling after the click applies the UI updates it posted before anything is asserted.
     */
    private void click(int id) {
        a.findViewById(id).performClick();
        shadowOf(a.getMainLooper()).idle();
    }

    /**
     * Compares the newest recorded source with the raw resource's URI under the package
     * "org.evlevel"; it throws if nothing has been recorded yet.
     */
    private boolean lastSound(int raw) {
        return sounds.get(sounds.size() - 1).equals(DataSource.toDataSource("android.resource://org.evlevel/" + raw));
    }

    /** Seeks right after a timer tick, so no older progress of the timer thread is still queued. */
    private void seek(int sec) {
        String t = text(R.id.subTimeView);
        waitUntil(() -> !text(R.id.subTimeView).equals(t));
        ((SeekBar) a.findViewById(R.id.seekBar1)).setProgress(sec);
    }

    private static String report() {
        // Fetches today's list from the server; comparing it before and after the play shows
        // whether the play was recorded.
        return HttpUtils.doPost("https://app.example/mobile/mybook_list", "date", DateUtils.getToday("yyyyMMdd"));
    }

    @Test
    public void formalPlanPlaysToTheEnd() throws Exception {
        TestSupport.login();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            sounds.add(ds);
            return new ShadowMediaPlayer.MediaInfo();
        });
        // Taken before the activity exists, so any change comes from this play.
        String before = report();
        a = Robolectric.buildActivity(AudioActivity.class, new Intent(app, AudioActivity.class)
                .putExtra("PLAN_ID", 14L).putExtra("intro", true).putExtra("outro", true)).setup().get();
        // The first broadcast is the stop-audio action, so other players are told to stop before
        // this one starts.
        assertEquals("org.evlevel.doban.BR_MSG_STOP_AUDIO", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals("Formal training", a.getSupportActionBar().getTitle());
        // The activity starts EmptyService; the test builds it from that same intent and runs
        // onStartCommand, which must post a foreground notification.
        EmptyService fg = Robolectric.buildService(EmptyService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(fg).getLastForegroundNotification());
        waitUntil(() -> text(R.id.mainTimeView).matches("0:0[1-9]"));
        // The sub time counts down what is left of the intro: 414 s is 6:54, so after 1 to 4
        // seconds it reads 6:50 to 6:53.
        assertTrue(text(R.id.subTimeView).matches("6:5[0-3]"));
        // The total of 1:32:42 is 5562 seconds, the same total PlanManager gives for plan 14.
        assertEquals(" / 1:32:42", text(R.id.mainTimeView2));
        assertEquals("Intro", text(R.id.subTitleView));
        assertEquals(R.drawable.intro, image(R.id.trackImageView));
        // Each click toggles the play button's image between play and pause.
        click(R.id.play);
        assertEquals(R.drawable.audio_play, image(R.id.play));
        click(R.id.play);
        assertEquals(R.drawable.audio_pause, image(R.id.play));

        // 413 is one second before the intro's 414 s run out, so the next tick moves to the first
        // hanggong track.
        seek(413); // the intro ends
        waitUntil(() -> text(R.id.subTitleView).equals("Hanggong 13 1"));
        assertEquals(R.drawable.hg_13_1, image(R.id.trackImageView));
        // Next followed by prev has to land back on the same track.
        click(R.id.next);
        click(R.id.prev);
        assertEquals("Hanggong 13 1", text(R.id.subTitleView));
        View img = a.findViewById(R.id.trackImageView);
        // A touch that goes down at x=300 and comes up at x=100 about 150 ms later is a
        // right-to-left swipe, and it must advance to "Hanggong 13 2".
        img.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 50, 0));
        Thread.sleep(150);
        img.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 50, 0));
        shadowOf(a.getMainLooper()).idle();
        assertEquals("Hanggong 13 2", text(R.id.subTitleView));

        // Muting shows its toast and switches the player to the raw "empty" sound.
        shadowOf(a).clickMenuItem(R.id.toggle_mute);
        assertEquals(a.getString(R.string.mute_on_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(lastSound(R.raw.empty));
        shadowOf(a).clickMenuItem(R.id.toggle_wakeup);
        shadowOf(a).clickMenuItem(R.id.toggle_ment);
        shadowOf(a.getMainLooper()).idle();
        // The only fragment is the ment dialog; its custom panel holds the ListView as its first
        // child, and item 1 sets the ment type to "woman".
        ListView ments = (ListView) ((ViewGroup) ((DialogFragment) a.getSupportFragmentManager().getFragments().get(0))
                .getDialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        shadowOf(ments).performItemClick(1);
        assertEquals("woman", ApplicationLoader.settings.getMentType());
        click(R.id.next);
        // After the wakeup toggle and a track change, a wake lock must exist.
        assertNotNull(ShadowPowerManager.getLatestWakeLock());
        // The third hanggong track's ment now comes from the h3_f resource, which follows the
        // "woman" choice.
        waitUntil(() -> lastSound(R.raw.h3_f));
        // Trace: "Hanggong 13 3" is track 3 of 0..17 (intro, 12 hanggong, 4 more, outro), so 14
        // clicks reach track 17, the outro.
        for (int i = 0; i < 14; i++) {
            click(R.id.next);
        }
        assertEquals("Outro", text(R.id.subTitleView));
        // 827 is one second before the outro's 828 s end.
        seek(827);
        Intent[] sync = new Intent[1];
        // Skips started services with no "act" extra, such as EmptyService, until the sync intent
        // shows up.
        waitUntil(() -> (sync[0] = shadowOf(app).getNextStartedService()) != null && sync[0].hasExtra("act"));
        assertEquals("playEnd", sync[0].getStringExtra("act"));
        // At the end the bird sound plays, the button shows play again and EmptyService is
        // stopped.
        assertTrue(lastSound(R.raw.bird));
        assertEquals(R.drawable.audio_play, image(R.id.play));
        assertEquals(EmptyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Runs SyncService with that intent so it reports to the server; the waitUntil below
        // passes only once today's report has changed.
        Robolectric.buildService(SyncService.class, sync[0]).create().startCommand(0, 1);
        waitUntil(() -> !report().equals(before));
    }

    @Test
    public void planThatCannotBeBuiltClosesAfterTheToastWithNoReport() {
        Application app = RuntimeEnvironment.getApplication();
        // No plan has id 9999, so setup shows fail_msg and finishes.
        ActivityController<AudioActivity> c = Robolectric.buildActivity(AudioActivity.class,
                new Intent(app, AudioActivity.class).putExtra("PLAN_ID", 9999L)).setup();
        assertEquals(app.getString(R.string.fail_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(c.get().isFinishing());
        c.destroy();
        // Even after destroy, no service has been started, so there is neither a report nor a
        // foreground service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void introMentReleasesTheEarlierMent() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        // AudioManager is used directly, with no activity or plan involved.
        AudioManager am = new AudioManager(RuntimeEnvironment.getApplication());
        MediaTrack intro = new MediaTrack("intro", 414, R.drawable.intro, "Intro", 4, false);
        am.setResMent(intro.getMent(), false);
        am.playMent("man", intro);
        MediaPlayer first = am.getMent();
        // A second playMent has to release the player the first call created; END is the state
        // after release().
        am.playMent("man", intro);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    /**
     * Collects "ment time title" for the first track and for each track nextTrack moves to, then
     * adds "total current-total". If init fails, the list stays empty.
     */
    private static List<String> tracks(Intent intent) {
        PlanManager pm = new PlanManager();
        List<String> list = new ArrayList<>();
        if (pm.init(intent)) {
            do {
                list.add(pm.getTrack().getMent() + " " + pm.getTrack().getTime() + " " + pm.getTrack().getTitle());
            } while (pm.nextTrack());
            list.add(pm.getTotalTime() + " " + pm.getCurrentTotalTime());
        }
        return list;
    }

    @Test
    public void planManagerTracksAndTimes() {
        // Plan 14 with its intro and outro: an intro, twelve 120 s hanggong tracks, three 240 s
        // tracks of mine, a main track and an outro.
        List<String> formal = new ArrayList<>(Arrays.asList("intro 414 Intro"));
        for (int k = 1; k <= 12; k++) {
            formal.add("h" + k + " 120 Hanggong 13 " + k);
        }
        // 414 + 12*120 + 3*240 + 2160 + 828 = 5562. The current total 4734 is 5562 - 828, the time
        // before the last track.
        formal.addAll(Arrays.asList("priv_start 240 My hanggong 1", "h2 240 My hanggong 2", "h3 240 My hanggong 3",
                "priv_end 2160 Main training", "outro 828 Outro", "5562 4734"));
        assertEquals(formal, tracks(new Intent().putExtra("PLAN_ID", 14L).putExtra("intro", true).putExtra("outro", true)));
        // Plan 17 is a single 3600 s main track with the "empty" ment, and its current total is 0.
        assertEquals(Arrays.asList("empty 3600 Main training", "3600 0"), tracks(new Intent().putExtra("PLAN_ID", 17L)));
        // from extras: the picked code names round 1 only
        assertEquals(Arrays.asList("h1 60 (1) Hanggong 5 1", "h2 60 (1) Hanggong 5 2", "h1 60 (2) Hanggong 1",
                "h2 60 (2) Hanggong 2", "240 180"), tracks(new Intent().putExtra("hCnt", 2).putExtra("hTime", 1)
                .putExtra("hLoopCnt", 2).putExtra("hgCodes", new ArrayList<>(Arrays.asList("HNG005")))));
        // hCnt on its own makes init fail, which gives an empty list. In the extras cases above,
        // an hTime of 1 gives 60 s tracks, and 2 loops of 2 tracks total 240 s with 180 s before
        // the last.
        assertEquals(Arrays.asList(), tracks(new Intent().putExtra("hCnt", 12)));
        // a my-hanggong time but no my-hanggong: the hanggong end cue leads into the main track
        assertEquals(Arrays.asList("h1 60 Hanggong 1", "hg_end 60 Main training", "120 60"), tracks(new Intent()
                .putExtra("hCnt", 1).putExtra("hTime", 1).putExtra("hLoopCnt", 1).putExtra("hpTime", 4).putExtra("bTime", 1)));
    }
}
