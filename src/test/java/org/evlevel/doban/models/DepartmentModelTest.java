/*
 * Tests DepartmentModel.clearUpdate with answers built the way the server sends them: a version,
 * plus category and center lists held as JSON strings. The call returns true when it has replaced
 * the tables. The department version stored in settings decides whether a later answer is applied:
 * a newer version replaces the data, while the same or an older one is ignored unless the category
 * table is empty. An answer that fails partway leaves the stored version unchanged, so the next
 * call retries.
 */
package org.evlevel.doban.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.db.dao.Department;
import org.evlevel.doban.db.dao.DepartmentCategory;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DepartmentModel.clearUpdate: its version and refresh rules. */
@RunWith(RobolectricTestRunner.class)
public class DepartmentModelTest {

    /** As the server sends it: the lists as strings holding JSON. */
    private static String answer(int version, String... centers) throws Exception {
        // The category and center values are strings that hold JSON (single quotes, unquoted
        // keys), so the model has to parse them a second time after reading the outer object.
        return new JSONObject().put("version", version).put("category", "[{id: 1, category_name: 'Seoul', orderno: 1}]")
                .put("center", "[" + String.join(",", centers) + "]").toString();
    }

    private static String center(String name) {
        // The id is the name's length, so "Old" and "New" share id 3. The spaces around full_name
        // and tel test the trimming, and the comma in addr tests that only "Road 1" is kept.
        return "{id: " + name.length() + ", category_id: 1, full_name: ' " + name + " ', addr: 'Road 1, 2F', tel: ' 02-1 '}";
    }

    private static int version() {
        return ApplicationLoader.settings.getDepartmentVersion();
    }

    private static String first() {
        return DepartmentModel.getListAll().get(0).getName();
    }

    @Test
    public void newerVersionReplacesTheTables() throws Exception {
        // An empty answer is refused and changes nothing.
        assertFalse(DepartmentModel.clearUpdate(""));
        assertTrue(DepartmentModel.clearUpdate(answer(3, center("Old"))));
        // 4 is greater than the stored 3, so the tables are cleared and refilled, leaving exactly
        // one category and one center.
        assertTrue(DepartmentModel.clearUpdate(answer(4, center("New"))));
        assertEquals(4, version());
        assertEquals(1, DepartmentModel.getCategories().size());
        assertEquals(1, DepartmentModel.getListAll().size());
        Department d = DepartmentModel.getListAll().get(0);
        // The expected values come out as: name trimmed to "New", address cut at its comma, tel
        // trimmed to "02-1", category 1.
        assertEquals("New|Road 1|02-1|1", d.getName() + "|" + d.getAddress() + "|" + d.getTel() + "|" + d.getCategory());
    }

    @Test
    public void sameOrOlderVersionKeepsThem() throws Exception {
        assertTrue(DepartmentModel.clearUpdate(answer(3, center("Kept"))));
        // Version 3 equals the stored 3 and version 2 is older, so both calls return false and
        // "Kept" stays.
        assertFalse(DepartmentModel.clearUpdate(answer(3, center("Other"))));
        assertFalse(DepartmentModel.clearUpdate(answer(2, center("Other"))));
        assertEquals("Kept", first());
        assertEquals(3, version());
    }

    @Test
    public void anEmptyTableRefreshesAnyVersion() throws Exception {
        // The stored version 9 is higher than the answer's 3, but the tables start empty, so the
        // answer is still applied and the version drops to 3.
        ApplicationLoader.settings.setDepartmentVersion(9);
        assertTrue(DepartmentModel.clearUpdate(answer(3, center("First"))));
        assertEquals(3, version());
        // Emptying only the category table is enough to make the same version 3 apply again.
        ApplicationLoader.databaseManager.deleteAll(DepartmentCategory.class);
        assertTrue(DepartmentModel.clearUpdate(answer(3, center("Again"))));
        assertEquals("Again", first());
    }

    @Test
    public void aFailureKeepsTheOldVersionSoTheNextCallRetries() throws Exception {
        assertTrue(DepartmentModel.clearUpdate(answer(3, center("First"))));
        // The second center has no tel, so the call fails and returns false. The first center,
        // "Fine", has already been written, yet the stored version stays 3.
        assertFalse(DepartmentModel.clearUpdate(answer(4, center("Fine"), "{id: 9, category_id: 1, full_name: 'No tel', addr: 'x'}")));
        assertEquals(3, version());
        assertEquals("Fine", first());
        // Because the version is still 3, the same version 4 is accepted this time.
        assertTrue(DepartmentModel.clearUpdate(answer(4, center("Retried"))));
        assertEquals(4, version());
    }
}
