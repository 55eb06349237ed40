/*
 * Stores department categories and departments in the local database and replaces them from a
 * versioned JSON payload. checkRefresh compares the payload's version with the one kept in
 * settings. clearUpdate rewrites both tables and records the new version last. The query helpers
 * filter the full table in memory.
 */
package org.evlevel.doban.models;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.db.dao.Department;
import org.evlevel.doban.db.dao.DepartmentCategory;
import org.evlevel.tools.string.StringUtils;

public class DepartmentModel {
    public static List<Department> getListAll() {
        return ApplicationLoader.databaseManager.select(Department.class);
    }

    public static List<DepartmentCategory> getCategories() {
        return ApplicationLoader.databaseManager.select(DepartmentCategory.class);
    }

    /**
     * Category 0 or a null table gives null; otherwise the result may be empty.
     */
    public static List<Department> getList(int category) {
        if (category == 0) return null;

        List<Department> ret = new ArrayList<Department>();
        List<Department> list = getListAll();
        if (list == null) return null;

        for (Department obj : list) {
            if (obj.getCategory() == category) {
                ret.add(obj);
            }
        }
        return ret;
    }

    /**
     * Case-sensitive substring match on the name; empty or null input gives null.
     */
    public static List<Department> searchName(String name) {
        if (StringUtils.isNullOrEmpty(name)) return null;

        List<Department> ret = new ArrayList<Department>();
        List<Department> list = getListAll();
        if (list == null) return null;

        for (Department obj : list) {
            if (obj.getName().contains(name)) {
                ret.add(obj);
            }
        }
        return ret;
    }

    public static Department get(long id) {
        return ApplicationLoader.databaseManager.select(Department.class, id);
    }

    /**
     * A refresh is due when either table is empty, even if the versions match, or when the stored
     * version is lower; e.g. stored 3 and incoming 4 gives true, while 4 and 4 gives false.
     */
    public static boolean checkRefresh(int version) {
        if (getCategories().size() == 0) {
            return true;
        }
        if (getListAll().size() == 0) {
            return true;
        }

        int localVersion = ApplicationLoader.settings.getDepartmentVersion();
        return localVersion < version;
    }

    /**
     * Expects a "version" field plus "category" and "center" fields holding JSON array text;
     * returns true only when every step finished.
     */
    public static boolean clearUpdate(String jsonData) {
        if (StringUtils.isNullOrEmpty(jsonData)) return false;

        boolean bResult = false;
        try {
            JSONObject jObject = new JSONObject(jsonData);
            if (!checkRefresh(jObject.getInt("version"))) {
                return false;
            }

            JSONArray jCategories = new JSONArray(jObject.getString("category"));
            // Each table is emptied just before its rows are inserted, so rows from earlier
            // payloads do not remain.
            ApplicationLoader.databaseManager.deleteAll(DepartmentCategory.class);
            for (int i = 0; i < jCategories.length(); i++) {
                JSONObject jObj = jCategories.getJSONObject(i);
                DepartmentCategory category = new DepartmentCategory(jObj.getInt("id"), jObj.getString("category_name"), jObj.getInt("orderno"));
                ApplicationLoader.databaseManager.insert(category);
            }

            JSONArray jCenters = new JSONArray(jObject.getString("center"));
            ApplicationLoader.databaseManager.deleteAll(Department.class);
            for (int i = 0; i < jCenters.length(); i++) {
                JSONObject jObj = jCenters.getJSONObject(i);
                // Only the text before the first comma is kept as the address; e.g. "A, B" stores
                // "A".
                String[] sAddr = jObj.getString("addr").split(",");
                Department obj = new Department(jObj.getInt("id"), jObj.getInt("category_id"), jObj.getString("full_name").trim(), sAddr[0].trim(), jObj.getString("tel").trim());
                ApplicationLoader.databaseManager.insert(obj);
            }
            // Written last, so a failure earlier leaves the old version and the next call with the
            // same payload runs again.
            ApplicationLoader.settings.setDepartmentVersion(jObject.getInt("version"));
            bResult = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bResult;
    }

    public static void debug() {
        Log.d("Department", "================= department table");
        List<DepartmentCategory> list = getCategories();
        if (list == null) return;
        for (DepartmentCategory obj : list) {
            Log.d("DepartmentCategory", "id:" + obj.getId() + ", name:" + obj.getName() + ", orderIdx:" + obj.getOrderIdx());
        }

        List<Department> list2 = getListAll();
        if (list2 == null) return;
        for (Department obj : list2) {
            Log.d("Department", "id:" + obj.getId() + ", category:" + obj.getCategory() + ", name:" + obj.getName() + ", address:" + obj.getAddress() + ", tel:" + obj.getTel());
        }
    }
}
