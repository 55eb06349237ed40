/*
 * Runs WaterSoundService inside the test: the service is created directly and its binder is
 * registered for the bind intent, so the activity talks to that same instance. The play button
 * toggles the service's playback, the button's background image and the notification with id 1213,
 * and a pause sends one "playEnd" intent to SyncService. The stop-audio broadcast ends playback
 * and makes the service stop itself. A second test destroys the service while it is playing and
 * checks that its MediaPlayer has been released.
 */
package org.evlevel.doban.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.ui.activities.WaterSoundActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

/** The water sound plays in its own service; the play button pauses and plays; other screens stop it. */
@RunWith(RobolectricTestRunner.class)
public class WaterSoundTest {

    /**
     * Returns the drawable resource the background was created from, which tells the pause image
     * from the play image.
     */
    private static int shownImage(View button) {
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    /** The SyncService intents started since the last call. */
    private static int playEndReports(Application app) {
        // Drains Robolectric's queue of started services, so each call counts only intents started
        // since the previous call, and anything read earlier is gone. Only SyncService intents
        // with act "playEnd" are counted.
        int n = 0;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (new ComponentName(app, SyncService.class).equals(i.getComponent())
                    && "playEnd".equals(i.getStringExtra("act"))) n++;
        }
        return n;
    }

    @Test
    public void playPausePlayAndStopBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // ShadowMediaPlayer needs media info for every data source before a player can be
        // prepared; an empty MediaInfo accepts any source.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        WaterSoundService service = Robolectric.buildService(WaterSoundService.class).create().get();
        // Robolectric does not bind on its own. This maps an intent equal to this one (action
        // named after IRemoteService, package "org.evlevel") to the created service's binder.
        Intent bind = new Intent(IRemoteService.class.getName()).setPackage("org.evlevel");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, WaterSoundService.class), service.onBind(bind));
        ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // The "play" act makes playback start during setup.
        WaterSoundActivity activity = Robolectric.buildActivity(WaterSoundActivity.class,
                new Intent(app, WaterSoundActivity.class).putExtra("act", "play")).setup().get();
        // Lets the bind callbacks and the UI updates they post run before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        View play = activity.findViewById(R.id.play);
        assertTrue(service.isPlayAudio());
        assertTrue(service.mp.isLooping());
        // While the sound plays, notification 1213 carries the water string as its title.
        assertEquals(activity.getString(R.string.water),
                notes.getNotification(1213).extras.getString("android.title"));
        assertEquals(R.drawable.audio_pause, shownImage(play));
        // Throws away everything started so far, so the next count covers only the pause.
        playEndReports(app);

        // Pausing stops the audio, shows the play image, removes notification 1213 and sends
        // exactly one playEnd report.
        play.performClick();
        assertFalse(service.isPlayAudio());
        assertEquals(R.drawable.audio_play, shownImage(play));
        assertNull(notes.getNotification(1213));
        assertEquals(1, playEndReports(app));

        // Resuming brings back the pause image. Its intents are counted together with the stop at
        // the end.
        play.performClick();
        assertTrue(service.isPlayAudio());
        assertEquals(R.drawable.audio_pause, shownImage(play));

        // The stop broadcast is delivered once the looper idles; the service then stops playing
        // and calls stopSelf. Between the resume and the stop, one playEnd report is expected.
        ApplicationLoader.sendBroadCast(activity, "org.evlevel.doban.BR_MSG_STOP_AUDIO", "AUDIO_STOP");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isPlayAudio());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(1, playEndReports(app));
    }

    @Test
    public void destroyWhilePlayingReleasesThePlayer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        ServiceController<WaterSoundService> c = Robolectric.buildService(WaterSoundService.class).create();
        // Playback is started directly on the service, with no activity or binding involved.
        c.get().playAudio();
        MediaPlayer mp = c.get().mp;
        // END is the state ShadowMediaPlayer enters after release(), so onDestroy must release the
        // player it was using.
        c.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
    }
}
