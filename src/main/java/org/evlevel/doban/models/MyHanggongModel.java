/*
 * Reads the user's personal hanggong entries and turns them into drawable resource ids named
 * "hg_<index>_<symmetry>", in query order. getImageResources(planId) returns fixed drawables for
 * one plan and otherwise the ids built from the stored entries. PlanManager uses these by position
 * for its personal tracks.
 */
package org.evlevel.doban.models;

import java.util.ArrayList;
import java.util.List;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.db.dao.MyHanggong;
import org.evlevel.tools.BasicUtils;
import org.evlevel.tools.log.LogUtils;

public class MyHanggongModel {

    public static List<MyHanggong> getList() {
        return ApplicationLoader.databaseManager.selectMyHanggongs();
    }

    public static MyHanggong get(long id) {
        return ApplicationLoader.databaseManager.select(MyHanggong.class, id);
    }

    /**
     * Builds each name from the number in the entry's code and its symmetry value; e.g. code
     * "HNG002" with symmetry 1 gives "hg_2_1". Returns null when the query returns null.
     */
    public static ArrayList<Integer> getImageResources() {
        ArrayList<Integer> list = new ArrayList<>();
        List<MyHanggong> myHanggongs = getList();
        if (myHanggongs == null) return null;
        for (MyHanggong myHanggong : myHanggongs) {
            int hIdx = HanggongModel.getCodeIdx(myHanggong.getCode());
            String sid = String.valueOf(myHanggong.getSymmetry());
            list.add(BasicUtils.getResourceField(R.drawable.class, "hg_" + hIdx + "_" + sid));
        }
        return list;
    }

    //14번 플랜은 고정된 이미지 3개를 사용한다.
    public static ArrayList<Integer> getImageResources(long planId) {
        ArrayList<Integer> list = new ArrayList<>();

        if (planId == 14) {
            list.add(BasicUtils.getDrawableResourceId(ApplicationLoader.applicationContext, "hg_2_1"));
            list.add(BasicUtils.getDrawableResourceId(ApplicationLoader.applicationContext, "hg_2_12"));
            list.add(BasicUtils.getDrawableResourceId(ApplicationLoader.applicationContext, "hg_4_12"));
        } else {
            list = getImageResources();
        }
        return list;
    }

    /**
     * Deletes by id alone; only the id is set on the object passed to the database.
     */
    public static void delete(long id) {
        MyHanggong myHanggong = new MyHanggong();
        myHanggong.setId(id);
        ApplicationLoader.databaseManager.delete(myHanggong);
    }

    /**
     * Starts at 1, so the result is the smallest order index only when that index is below 1;
     * entries with a null order are skipped. E.g. orders 3, 0, -2 give -2, and orders 2 and 5 give
     * 1.
     */
    public static int getMinIdx() {
        int minIdx = 1;

        List<MyHanggong> list = getList();
        for (MyHanggong myHanggong : list) {
            if (myHanggong.getOrderIdx() != null && minIdx > myHanggong.getOrderIdx()) {
                minIdx = myHanggong.getOrderIdx();
            }
        }

        return minIdx;
    }

    public static void debug() {
        List<MyHanggong> list = getList();
        LogUtils.LOGD("MyHanggongModel", "================= myhanggong table");
        if (list == null) return;
        for (MyHanggong obj : list) {
            LogUtils.LOGD("MyHanggongModel", "code:" + obj.getCode() + ", symmetry:" + obj.getSymmetry() + ", orderIdx:" + obj.getOrderIdx());
        }
    }
}
