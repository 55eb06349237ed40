/*
 * Builds a playlist of media tracks for one training session and steps through it. init reads the
 * session settings from an Intent: either a stored plan found by id, or values carried in the
 * extras. setTrack then appends the optional intro, the hanggong tracks, the personal hanggong
 * tracks, the main track and the optional outro, in that order, and sums their times. After that,
 * callers move a shared cursor with nextTrack and preTrack and read the current entry with
 * getTrack. getCurrentTotalTime and getTotalTime place the current track within the whole session.
 */
package org.evlevel.doban.managers;

import android.content.Intent;
import android.content.res.TypedArray;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.db.dao.Level;
import org.evlevel.doban.db.dao.Plan;
import org.evlevel.doban.db.dao.PlanItem;
import org.evlevel.doban.models.HanggongModel;
import org.evlevel.doban.models.LevelModel;
import org.evlevel.doban.models.MyHanggongModel;
import org.evlevel.doban.models.PlanModel;
import org.evlevel.doban.utils.MediaTrack;
import org.evlevel.tools.BasicUtils;

public class PlanManager {
    final String TAG = "PlanManager";
    /**
     * Loaded from the database by id, or built in memory from extras when no stored plan is found;
     * setTrack and the setTrack* helpers read its counts.
     */
    Plan plan = null;
    /**
     * Codes chosen for each repetition of the hanggong block; index n supplies the code for loop n
     * in setTrackHg.
     */
    ArrayList<String> hgCodes = null;
    /**
     * Rebuilt on each setTrack call.
     */
    ArrayList<MediaTrack> tracks;
    /**
     * Index into tracks of the current entry; nextTrack and preTrack keep it within 0 to size - 1.
     */
    int trackNo;

    //교육과정
    int totalTime = 0; //총 교육시간

    int mainTime = 0;   //주교육
    int hgTime = 0;  //수련공
    int myhgTime = 0;   //개인수련공

    static int introTime = 414;  //인트로 재생시간
    static int outroTime = 828;  //아웃트로 재생시간
    boolean enableIntro = false;
    boolean enableOutro = false;

    /**
     * Does nothing; init must be called before any track method.
     */
    public PlanManager() {
    }

    /**
     * Returns false on a null intent, on any exception while reading extras (including an hgCodes
     * extra of the wrong type), or when no track was produced.
     */
    public boolean init(Intent intent) {
        if (intent == null) return false;

        try {
            if (!setData(intent)) return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if (!setTrack()) return false;

        return true;
    }

    /**
     * Only rewinds the cursor; the track list and totals are kept, so playback can restart without
     * calling init again.
     */
    public void stop() {
        trackNo = 0;
    }

    public boolean setData(Intent intent) throws Exception {
        if (intent == null || intent.getExtras() == null) return false;

        // A missing or non-positive id skips the lookup, so the plan is built from the individual
        // extras below.
        long planId = intent.getLongExtra("PLAN_ID", 0);
        if (planId > 0)
            plan = PlanModel.get(planId);

        if (plan != null) {
            List<PlanItem> items = PlanModel.getItems(plan.getId());
            if (items != null && items.size() > 0) {
                hgCodes = new ArrayList<>();
                for (PlanItem item : items) {
                    hgCodes.add(item.getHgCode());
                }
            }
        } else {
            plan = new Plan();
            plan.setTitle(intent.getStringExtra("title"));
            plan.setBTime(intent.getIntExtra("bTime", 0));
            plan.setHTime(intent.getIntExtra("hTime", 0));
            plan.setHpTime(intent.getIntExtra("hpTime", 0));
            plan.setHpCnt(intent.getIntExtra("hpCnt", 0));
            plan.setHCnt(intent.getIntExtra("hCnt", 0));
            plan.setHLoopCnt(intent.getIntExtra("hLoopCnt", 0));
        }
        enableIntro = intent.getBooleanExtra("intro", false);
        enableOutro = intent.getBooleanExtra("outro", false);

        // Per-track durations are the plan values multiplied by 60; e.g. hTime 3 gives 180 for
        // each hanggong track.
        hgTime = plan.getHTime() * 60;
        myhgTime = plan.getHpTime() * 60;
        mainTime = plan.getBTime() * 60;

        // An hgCodes extra replaces any codes taken from the plan items.
        ArrayList<String> codes = (ArrayList<String>) intent.getSerializableExtra("hgCodes");
        if (codes != null) {
            hgCodes = codes;
        }

        return true;
    }

    public boolean setTrack() {
        if (plan == null) return false;

        tracks = new ArrayList<MediaTrack>();
        trackNo = 0;

        if (enableIntro) {
            tracks.add(new MediaTrack("intro", introTime, R.drawable.intro, ApplicationLoader.applicationContext.getResources().getString(R.string.course_intro), 4, false));
        }
        setTrackHg();
        setTrackMyhg();
        setTrackMain();
        if (enableOutro)
            tracks.add(new MediaTrack("outro", outroTime, R.drawable.outro, ApplicationLoader.applicationContext.getResources().getString(R.string.course_outro), 5, false));

        // Computed after all appends, so isEnable and getTotalTime see the full sum.
        totalTime = calculateTotalTime();

        // False when every section was empty.
        return tracks.size() != 0;
    }

    /**
     * Adds HLoopCnt blocks of HCnt tracks each; e.g. 2 loops of 3 give six tracks with ids h1, h2,
     * h3, h1, h2, h3 and titles prefixed "(1) " and "(2) ".
     */
    public void setTrackHg() {
        if (plan.getHCnt() == 0) return;

        for (int loopNo = 0; loopNo < plan.getHLoopCnt(); loopNo++) {
            String hgCode = null;
            try {
                // A missing code for this loop leaves hgCode null, so the name falls back to the
                // generic string and no images are found.
                if (hgCodes != null && loopNo < hgCodes.size()) {
                    hgCode = hgCodes.get(loopNo);
                }
            } catch (Exception e) {
                Log.e(TAG, "setTrackHg: ", e);
            }

            String sHangong = HanggongModel.getName(hgCode);
            TypedArray resImages = HanggongModel.getItems(hgCode);

            int resId = 0;
            if (sHangong == null) sHangong = ApplicationLoader.applicationContext.getResources().getString(R.string.hanggong);
            if (plan.getHLoopCnt() > 1) {
                sHangong = "(" + (loopNo + 1) + ") " + sHangong;
            }

            for (int no = 0; no < plan.getHCnt(); no++) {
                resId = 0;
                // Steps beyond the array's length get image id 0.
                if (resImages != null && resImages.length() > no) {
                    resId = resImages.getResourceId(no, -1);
                }
                tracks.add(new MediaTrack("h" + (no + 1), hgTime, resId, sHangong + " " + (no + 1) + ApplicationLoader.applicationContext.getResources().getString(R.string.count_unit2), 1));
            }
            // The array comes from obtainTypedArray, so it is recycled after its last read in each
            // loop.
            if (resImages != null) resImages.recycle();
        }
    }

    /**
     * Adds HpCnt personal tracks; the first has id "priv_start" and later ones "h2", "h3" and so
     * on, with images taken by position and 0 when the list is shorter.
     */
    public void setTrackMyhg() {
        if (plan.getHpCnt() == 0) return;

        ArrayList<Integer> resImages = MyHanggongModel.getImageResources(plan.getId());
        int resId = 0;
        for (int no = 0; no < plan.getHpCnt(); no++) {
            resId = 0;
            if (resImages != null && no < resImages.size()) {
                resId = resImages.get(no);
            }
            tracks.add(new MediaTrack(no == 0 ? "priv_start" : "h" + (no + 1), myhgTime, resId, ApplicationLoader.applicationContext.getResources().getString(R.string.myhg) + " " + (no + 1) + ApplicationLoader.applicationContext.getResources().getString(R.string.count_unit2), 3));
        }
    }

    /**
     * Adds one main track after both hanggong sections; skipped when bTime gives 0 or less.
     */
    public void setTrackMain() {
        if (mainTime <= 0) return;

        int resId = 0;
        try {
            // Prefers the image of the plan's level and otherwise the user's own level; any
            // exception here leaves image id 0.
            Level level = LevelModel.get(plan.getLevelCode());
            String res = LevelModel.myLevel().getImageId();
            if (level != null) res = level.getImageId();
            resId = BasicUtils.getDrawableResourceId(ApplicationLoader.applicationContext, res);
        } catch (Exception e) {
        }

        // The id marks what precedes the main track: "priv_end" after personal tracks, "hg_end"
        // when only the hanggong count is set, "empty" when nothing was added; an intro alone with
        // both counts 0 also keeps "empty".
        String id = "empty";
        if (tracks.size() != 0) {
            if (plan.getHpCnt() > 0) id = "priv_end";
            else if (plan.getHCnt() > 0) id = "hg_end";
        }
        tracks.add(new MediaTrack(id, mainTime, resId, ApplicationLoader.applicationContext.getResources().getString(R.string.course_main), 2));
    }

    /**
     * Playback needs at least one track and a nonzero summed time.
     */
    public boolean isEnable() {
        if (tracks == null || tracks.size() == 0 || totalTime == 0) return false;
        return true;
    }

    /**
     * Also true when the list is empty, since size - 1 is -1.
     */
    public boolean isLastTrack() {
        return (trackNo >= tracks.size() - 1);
    }

    public boolean nextTrack() {
        if (trackNo < tracks.size() - 1) {
            trackNo++;
            return true;
        }
        return false;
    }

    public boolean preTrack() {
        if (trackNo > 0) {
            trackNo--;
            return true;
        }
        return false;
    }

    /**
     * Returns null until setTrack has built the list.
     */
    public MediaTrack getTrack() {
        if (tracks == null) return null;
        return tracks.get(trackNo);
    }

    /**
     * Sums the times of the tracks before the cursor, giving the elapsed offset at the start of
     * the current track; e.g. times 414, 180, 180 with trackNo 2 give 594.
     */
    public int getCurrentTotalTime() {
        int totalTime = 0;
        for (int i = 0; i < trackNo; i++) {
            if (tracks.size() > i) {
                totalTime += tracks.get(i).getTime();
            } else {
                break;
            }
        }
        return totalTime;
    }

    public int calculateTotalTime() {
        int totalTime = 0;
        for (int i = 0; i < tracks.size(); i++) {
            totalTime += tracks.get(i).getTime();
        }
        return totalTime;
    }

    public int getTotalTime() {
        return totalTime;
    }
}
