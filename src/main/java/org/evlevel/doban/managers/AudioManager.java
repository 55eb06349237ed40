/*
 * Owns two MediaPlayers: a looping background track and a one-shot spoken clip called the ment,
 * plus a closing sound it does not keep. The mute flag picks the background: getResBg returns the
 * real track or an empty one. playBg always rebuilds the background player from that choice, so a
 * mute change takes effect by recreating the loop. The ment is named by a string stored through
 * setResMent and turned into a raw resource id when it plays. pause, resume, stop and release act
 * only on players that exist.
 */
package org.evlevel.doban.managers;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import org.evlevel.doban.R;
import org.evlevel.doban.utils.MediaTrack;
import org.evlevel.tools.BasicUtils;

public class AudioManager {
    Context context;
    int resBgOn;
    int resBgOff;
    /**
     * Raw resource base name for the ment. setResMent must set it before playMent uses the plain
     * or woman path.
     */
    String resMent;

    MediaPlayer mpBg;
    MediaPlayer mpMent;

    final String TAG = "AudioManage";
    boolean isMute = false;
    /**
     * Replaced on each setResMent call. While it is true, mute() forces the background onto the
     * empty track.
     */
    boolean isMuteMent = false;


    public AudioManager(Context context) {
        this.context = context;

        this.resBgOn = R.raw.bon;
        this.resBgOff = R.raw.empty;
    }

    public int getResBg() {
        if (isMute())
            return resBgOff;
        else
            return resBgOn;
    }

    public String getResMent() {
        return resMent;
    }

    public void setResMent(String resMent, boolean isMuteMent) {
        this.resMent = resMent;
        this.isMuteMent = isMuteMent;
    }

    public MediaPlayer getMent() {
        return mpMent;
    }

    public void setMute(boolean isMute) {
        this.isMute = isMute;
    }

    public boolean isMute() {
        return isMute;
    }

    public boolean isMuteMent() {
        return isMuteMent;
    }

    public void playMent(String voice, MediaTrack track) {
        try {
            int type = track.getType();
            // track types 4 and 5 always play the plain ment, ignoring the voice setting
            if (type == 4 || type == 5){
                // An earlier ment player is released before it is replaced.
                if (mpMent != null) {
                    mpMent.release();
                    mpMent = null;
                }
                // getResourceField gets R.raw.class and the stored name, and returns the id handed
                // to create. If create returns null, start throws and the catch below only logs
                // it.
                int res = BasicUtils.getResourceField(R.raw.class, getResMent());
                mpMent = MediaPlayer.create(context, res);
                mpMent.start();
                return;
            } else {
                if ("vibration".equals(voice)) {
                    Vibrator vibrate = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
                    // Vibration replaces the sound and leaves any existing ment player untouched.
                    vibrate.vibrate(1000);
                } else {
                    int res;

                    // The previous clip is stopped and released so two ments never overlap.
                    // Setting the field to null means a failed create leaves no released player in
                    // it.
                    if (hasMentPlayer()) {
                        mpMent.stop();
                    }
                    if (mpMent != null) {
                        mpMent.release();
                        mpMent = null;
                    }

                    if ("ring".equals(voice)) {
                        mpMent = MediaPlayer.create(context, R.raw.ring);
                    } else {
                        if ("woman".equals(voice)) {
                            // For a stored name "alpha", the woman voice looks up "alpha_f".
                            res = BasicUtils.getResourceField(R.raw.class, getResMent() + "_f");
                            mpMent = MediaPlayer.create(context, res);
                        } else {
                            // Any other voice, including null, plays the plain clip.
                            res = BasicUtils.getResourceField(R.raw.class, getResMent());
                            mpMent = MediaPlayer.create(context, res);
                        }
                    }
                    mpMent.start();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void resumeMent() {
        try {
            // Restarts only if more than 100 ms remain, so a clip paused at its end is not
            // replayed. For example, at position 4950 of 5000 ms it stays paused. If no player
            // exists, the call throws and is logged.
            if (mpMent.getCurrentPosition() + 100 < mpMent.getDuration()) {
                mpMent.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void playBg() {
        try {
            if (isPlayingBgsound()) {
                mpBg.stop();
            }
            // The old loop is stopped and released before the field is overwritten with the new
            // player.
            if (mpBg != null) {
                mpBg.release();
            }

            // When muted, this loops the empty resource instead of leaving the background stopped.
            mpBg = MediaPlayer.create(context, getResBg());
            mpBg.setLooping(true);
            mpBg.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void mute(boolean isMute) {
        // While the ment is muted, the background is forced to mute whatever the argument is, and
        // it is rebuilt on every call.
        if (isMuteMent()) {
            setMute(true);
            playBg();
            return;
        } else if (!isMute() && !isMute) {
            return;
        } else if (isMute() && isMute) {
            return;
        }
        setMute(isMute);
        playBg();
    }

    public boolean isPlayingBgsound()    {
        if (mpBg != null && mpBg.isPlaying())
            return true;
        else
            return false;
    }

    public boolean hasMentPlayer() {
        if (this.mpMent != null)
            return true;
        else
            return false;
    }


    public void resume() {
        // The background starts over from the beginning because playBg recreates it. The ment
        // continues from its paused position.
        playBg();
        resumeMent();
    }

    public void pause() {
        try {
            if (isPlayingBgsound()) {
                mpBg.pause();
            }
            if (hasMentPlayer()) {
                mpMent.pause();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void seek(int second) {
        // Takes seconds and MediaPlayer wants milliseconds, so 3 becomes 3000.
        mpMent.seekTo(second * 1000);
    }

    public void stop() {
        try {
            if (mpBg != null) {
                // reset returns each player to idle without releasing it, so the references stay
                // set.
                mpBg.reset();
            }
            if (mpMent != null) {
                mpMent.reset();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void stopMent() {
        try {
            if (mpMent != null) {
                mpMent.reset();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Blocks the calling thread for 2000 ms while the closing sound plays. That player is not kept;
     * it releases itself when it completes.
     */
    public void finish() {
        try {
            // Resets both owned players first so only the closing sound is heard.
            this.stop();

            MediaPlayer mpEnd = MediaPlayer.create(context, R.raw.bird);
            mpEnd.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mpEnd.start();
            Thread.sleep(2000);


        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each player is released in its own try, so a failure on the background does not skip the
     * ment. The fields still hold their references afterwards, so hasMentPlayer keeps returning
     * true.
     */
    public void release() {
        if (mpBg != null) {
            try {
                mpBg.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (mpMent != null) {
            try {
                mpMent.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }
}
