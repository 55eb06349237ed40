package org.evlevel.doban.models;

import java.util.ArrayList;
import java.util.List;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.db.dao.Plan;
import org.evlevel.doban.db.dao.PlanItem;
import org.evlevel.tools.log.LogUtils;

public class PlanModel {

    /**
     * Free plans (ptype 2), ordered by order index.
     */
    public static List<Plan> getList() {
        return ApplicationLoader.databaseManager.selectPlans(2, 0);
    }

    /**
     * Formal plans (ptype 1), ordered by order index.
     */
    public static List<Plan> getListFormal() {
        return ApplicationLoader.databaseManager.selectPlans(1, 0);
    }

    public static Plan get(long id) {
        return ApplicationLoader.databaseManager.select(Plan.class, id);
    }

    public static List<PlanItem> getItems(long planId) {
        return ApplicationLoader.databaseManager.selectPlanItems(planId);
    }

    /**
     * The hanggong codes of the plan's items in order; null when the plan has none.
     */
    public static List<String> getItemCodes(long planId) {
        List<PlanItem> items = getItems(planId);
        if (items == null) return null;

        List<String> codes = new ArrayList<>();
        for (PlanItem item : items) {
            codes.add(item.getHgCode());
        }
        return codes;
    }

    /**
     * Deletes the plan and its items.
     */
    public static void delete(long id) {
        Plan plan = new Plan();
        plan.setId(id);
        ApplicationLoader.databaseManager.delete(plan);
        deleteItems(id);
    }

    public static boolean deleteItems(long planId) {
        return ApplicationLoader.databaseManager.deletePlanItems(planId);
    }

    /**
     * The lowest order index of the free plans, starting at 1, so the result is never above 1;
     * null indexes are skipped.
     */
    public static int getMinIdx() {
        int minIdx = 1;

        List<Plan> list = getList();
        if (list == null) return minIdx;
        for (Plan plan : list) {
            if (plan.getOrderIdx() != null && minIdx > plan.getOrderIdx()) {
                minIdx = plan.getOrderIdx();
            }
        }

        return minIdx;
    }

    public static void debug() {
        List<Plan> list = ApplicationLoader.databaseManager.selectPlans();
        LogUtils.LOGD("PlanModel", "================= plan table");
        if (list == null) return;
        for (Plan obj : list) {
            LogUtils.LOGD("PlanModel", "id:" + obj.getId() + ", ptype:" + obj.getPtype() + ", title:" + obj.getTitle() + ", b_time:" + obj.getBTime() + ", h_time:" + obj.getHTime() + ", h_cnt:" + obj.getHCnt() + ", hp_time:" + obj.getHpTime() + ", hp_cnt:" + obj.getHpCnt() + ", h_loop_cnt:" + obj.getHLoopCnt() + ", order_idx:" + obj.getOrderIdx() + ", level_code:" + obj.getLevelCode());
        }
    }
}
