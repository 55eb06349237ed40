/*
 * Robolectric tests of SettingActivity and its PreferenceFragment. open builds the activity, idles
 * the looper so the fragment is attached, and keeps the fragment for lookups. click finds a
 * preference's row in the fragment's ListView and performs an item click, and choose picks an
 * entry in the dialog that opens. The main test checks the summaries, the values stored after each
 * change, and the language row, which opens the app locale settings for a result. When that result
 * is OK, BootstrapActivity starts and the settings screen finishes.
 */
package org.evlevel.doban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.ListView;

import org.evlevel.doban.ui.activities.BootstrapActivity;
import org.evlevel.doban.ui.activities.SettingActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private SettingActivity activity;
    private PreferenceFragment fragment;

    private void open() {
        Intent intent = new Intent(ApplicationLoader.applicationContext, SettingActivity.class);
        activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The preference fragment is placed in android.R.id.content, so it is found there rather
        // than by a layout id.
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private String summary(String key) {
        // String.valueOf turns a null summary into the text "null", so a missing summary fails the
        // comparison instead of throwing.
        return String.valueOf(fragment.findPreference(key).getSummary());
    }

    /** Clicks the preference's row in the screen's list. */
    private void click(String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        Preference pref = fragment.findPreference(key);
        // Rows are matched by identity to the Preference object. Every matching row is clicked,
        // and a key with no row clicks nothing.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == pref) list.performItemClick(null, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an entry in the list preference's dialog. */
    private void choose(int index) {
        // The index counts from 0 among the entries of the latest AlertDialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsAndStoresTheSettingsAndLanguageRestarts() throws Exception {
        TestSupport.login();
        // Mute is turned on before the screen opens, so the switch must show it checked.
        ApplicationLoader.settings.setMute(true);
        open();
        // A logged-in member's level summary is the level text followed by the level_desc string.
        assertEquals("Level 3" + activity.getString(R.string.level_desc), summary("level"));
        assertEquals("Male", summary("gender"));
        assertEquals("Male voice", summary("ment"));
        assertEquals("1.3.1.2", summary("version"));
        assertTrue(((SwitchPreference) fragment.findPreference("is_mute")).isChecked());

        click("gender");
        // Entry 1 of the gender list stores "F" and changes the summary to "Female".
        choose(1);
        assertEquals("F", ApplicationLoader.accounts.getGender());
        assertEquals("Female", summary("gender"));
        click("ment");
        // Entry 3 of the sound list stores "vibration".
        choose(3);
        assertEquals("vibration", ApplicationLoader.settings.getMentType());
        assertEquals("Vibration", summary("ment"));
        // Each click flips a switch: choice and mute go from on to off, and wakeup goes from off
        // to on.
        click("hg_choice");
        click("is_wakeup");
        click("is_mute");
        assertFalse(ApplicationLoader.settings.getChoice());
        assertTrue(ApplicationLoader.settings.getWakeup());
        assertFalse(ApplicationLoader.settings.getMute());

        click("language");
        // The language row starts the system's app locale settings for a result, not a dialog.
        Intent locale = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.APP_LOCALE_SETTINGS", locale.getAction());
        // Feeding back RESULT_OK restarts the app at BootstrapActivity and finishes the settings
        // screen.
        shadowOf(activity).receiveResult(locale, Activity.RESULT_OK, null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BootstrapActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void guestSeesTheGuestLevelText() {
        ApplicationLoader.accounts.doGuseetLogin();
        open();
        // A guest's level summary is the level_guest string in place of a level.
        assertEquals(activity.getString(R.string.level_guest), summary("level"));
    }
}
