/*
 * Looks up hanggong entries in the database and maps them to names, positions, image arrays and
 * codes. getList narrows the full table to entries whose level the user has reached, using
 * LevelModel.getList. getPositionByCode and getNames index into that narrowed list, so their
 * positions match a list built from getList. validate swaps certain codes for HNG001 depending on
 * the user's level order.
 */
package org.evlevel.doban.models;

import android.content.res.TypedArray;

import java.util.ArrayList;
import java.util.List;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.db.dao.Hanggong;
import org.evlevel.doban.db.dao.Level;
import org.evlevel.tools.BasicUtils;
import org.evlevel.tools.log.LogUtils;
import org.evlevel.tools.string.StringUtils;

public class HanggongModel {

    public static List<Hanggong> getListAll() {
        return ApplicationLoader.databaseManager.selectHanggongs();
    }

    /**
     * Keeps an entry when its level code equals the code of any allowed level; the full table's
     * order is preserved.
     */
    public static List<Hanggong> getList()
    {
        List<Hanggong> list = getListAll();
        if ( list == null ) return null;

        List<Level> levels = LevelModel.getList();
        List<Hanggong> result = new ArrayList<>();
        for( Hanggong h : list ) {
            for( Level l : levels ) {
                if ( l.getCode().equals(h.getLevelCode()) ) {
                    result.add(h);
                    break;
                }
            }
        }

        return result;
    }

    public static Hanggong get(String code) {
        return ApplicationLoader.databaseManager.select(Hanggong.class, code);
    }

    /**
     * Resolves an array resource named "HG_ITEM_" plus the entry's order index, with "_F" appended
     * when the account gender is "F"; e.g. order 3 for such an account reads "HG_ITEM_3_F".
     * Callers must recycle the returned TypedArray.
     */
    public static TypedArray getItems(String hgCode) {
        if (StringUtils.isNullOrEmpty(hgCode)) return null;

        Hanggong hanggong = get(hgCode);
        if (hanggong == null) return null;

        String sGender = ApplicationLoader.accounts.getGender();
        String resName = "HG_ITEM_" + hanggong.getOrderIdx();
        if ("F".equals(sGender)) resName += "_" + sGender;   //F:여, M:남

        return ApplicationLoader.applicationContext.getResources().obtainTypedArray(BasicUtils.getResourceField(R.array.class, resName));
    }

    /**
     * Parses everything after the first three characters as an integer; e.g. "HNG013" gives 13.
     * Non-numeric text there throws NumberFormatException.
     */
    public static int getCodeIdx(String hanggongCode) {
        if (StringUtils.isNullOrEmpty(hanggongCode)) return 0;

        return Integer.parseInt(hanggongCode.substring(3));
    }

    /**
     * Trims the input and returns the code of the first exact name match, or null.
     */
    public static String getCodeByName(String name) {
        if (StringUtils.isNullOrEmpty(name)) return null;

        name = name.trim();
        List<Hanggong> list = getListAll();
        if (list == null) return null;

        for (Hanggong hg : list) {
            if (hg != null) {
                if (name.equals(hg.getName()))
                    return hg.getCode();
            }
        }
        return null;
    }

    public static String getName(String hanggongCode) {
        if (StringUtils.isNullOrEmpty(hanggongCode)) return null;

        Hanggong obj = get(hanggongCode);
        if (obj == null) return null;

        return obj.getName();
    }

    /**
     * Returns the index within getList(); this is 0 both for the first entry and for a code that
     * is absent.
     */
    public static int getPositionByCode(String hanggongCode) {
        if (StringUtils.isNullOrEmpty(hanggongCode)) return 0;

        List<Hanggong> list = getList();
        for (int i = 0; i < list.size(); i++) {
            Hanggong item = list.get(i);
            if (hanggongCode.equals(item.getCode())) return i;
        }
        return 0;
    }

    /**
     * Names follow getList() order, so index i matches the results of getPositionByCode.
     */
    public static ArrayList<String> getNames() {
        List<Hanggong> list = getList();
        ArrayList<String> itemList = new ArrayList<String>();
        for (Hanggong item : list) {
            itemList.add(getName(item.getCode()));
        }
        return itemList;
    }

    //코드별 최소 레벨에 못 미치면 HNG001로 대체한다.
    //코드가 없으면 내 레벨 코드를 돌려준다.
    public static String validate(final String code) {
        // Codes other than the four listed are returned as they are; e.g. "HNG014" with a level
        // order of 11 becomes "HNG001", and with 12 it is kept.
        String lcode = code;
        Level level = LevelModel.myLevel();
        if (lcode == null) {
            lcode = level.getCode();
        } else {
            if ("HNG013".equals(lcode)) {
                if (level.getOrderIdx() < 6) {
                    lcode = "HNG001";
                }
            } else if ("HNG014".equals(lcode)) {
                if (level.getOrderIdx() < 12) {
                    lcode = "HNG001";
                }
            } else if ("HNG015".equals(lcode)) {
                if (level.getOrderIdx() < 5) {
                    lcode = "HNG001";
                }
            } else if ("HNG016".equals(lcode)) {
                if (level.getOrderIdx() < 12) {
                    lcode = "HNG001";
                }
            }
        }

        return lcode;
    }

    public static void debug() {
        List<Hanggong> list = getListAll();
        LogUtils.LOGD("HanggongModel", "================= hanggong table");
        if (list == null) return;
        for (Hanggong obj : list) {
            LogUtils.LOGD("HanggongModel", "code:" + obj.getCode() + ", name:" + obj.getName() + ", level_code:" + obj.getLevelCode() + ", order_idx:" + obj.getOrderIdx());
        }
    }
}
