/*
 * Shows the app settings through a PreferenceFragment hosted by SettingActivity. The fragment
 * loads its preferences from XML and fills summaries and switch states from
 * ApplicationLoader.accounts and settings. It also registers itself as the change listener, so
 * each edit is written back at once. The language entry opens the system locale screen through the
 * activity's result launcher, and a RESULT_OK return restarts the app from its launch intent.
 * Because the launcher lives on the activity, the fragment has to be attached to a SettingActivity
 * for that click to work.
 */
package org.evlevel.doban.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.ui.base.BaseActivity;
import org.evlevel.tools.ArrayUtils;

public class SettingActivity extends BaseActivity {
    final String TAG = SettingActivity.class.getSimpleName();
    /**
     * Registered in onCreate because AndroidX requires result launchers to be registered before
     * the activity reaches the started state.
     */
    public ActivityResultLauncher<Intent> resultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult o) {
                        if (o.getResultCode() == Activity.RESULT_OK) {
                            restartFastApp();
                        }
                    }
                }
        );

        // The fragment replaces the window's content root, so no layout is set. Each onCreate adds
        // a new fragment in place of any restored one.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        this.setTitle(R.string.setting);
    }

    public static class SettingsFragment extends PreferenceFragment implements
            Preference.OnPreferenceChangeListener {
        final String TAG = SettingsFragment.class.getSimpleName();


        /**
         * List preferences deliver a String and switches deliver a Boolean, which is why each key
         * uses its own cast. Returning true lets the framework store the value as well. Unlisted
         * keys are accepted without any side effect.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            Context context = ApplicationLoader.applicationContext;
            switch ( preference.getKey() ) {
                case "gender":
                    ApplicationLoader.accounts.setGender((String) value);
                    // The summary shows the display label, not the stored value. getVal2Text finds
                    // the value in gender_values and returns the entry at the same index in
                    // gender.
                    preference.setSummary(ArrayUtils.getVal2Text(context, R.array.gender, R.array.gender_values, (String)value));
                    break;
                case "ment":
                    ApplicationLoader.settings.setMentType((String) value);
                    preference.setSummary(ArrayUtils.getVal2Text(context, R.array.ment, R.array.ment_values, (String)value));
                    break;
                case "hg_choice":
                    // Each switch change is mirrored into ApplicationLoader.settings, which is
                    // where the rest of the app reads it.
                    ApplicationLoader.settings.setChoice((boolean) value);
                    break;
                case "is_wakeup":
                    ApplicationLoader.settings.setWakeup((boolean) value);
                    break;
                case "is_mute":
                    ApplicationLoader.settings.setMute((boolean) value);
                    break;
            }

            // Both dumps run after every change, whichever key it was.
            ApplicationLoader.accounts.debug();
            ApplicationLoader.settings.debug();

            return true;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The list view is looked up only when the superclass returned a view. Its padding is
            // then cleared so rows reach the screen edges.
            View v = super.onCreateView(inflater, container, savedInstanceState);
            if (v != null) {
                ListView lv = v.findViewById(android.R.id.list);
                lv.setPadding(0, 0, 0, 0);
            }
            return v;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.setting_preferences);

            final Context context = ApplicationLoader.applicationContext;
            ApplicationLoader.settings.debug();

            // Guests get a fixed text. Other users get the label for their level code followed by
            // the level_desc text.
            Preference pref = findPreference("level");
            if ( ApplicationLoader.accounts.isGuest() ) {
                pref.setSummary(ApplicationLoader.applicationContext.getResources().getString(R.string.level_guest));
            } else {
                pref.setSummary(
                        ArrayUtils.getVal2Text(context, R.array.level_name, R.array.level_code, ApplicationLoader.accounts.getUserLevel())
                                + ApplicationLoader.applicationContext.getResources().getString(R.string.level_desc));
            }

            // These casts expect the XML to declare each key with this preference type. Every key
            // wired here reports to onPreferenceChange, the only place these settings are written.
            ListPreference listPreference = (ListPreference) findPreference("gender");
            listPreference.setSummary(ArrayUtils.getVal2Text(context, R.array.gender, R.array.gender_values, ApplicationLoader.accounts.getGender()));
            listPreference.setOnPreferenceChangeListener(this);

            listPreference = (ListPreference) findPreference("ment");
            listPreference.setSummary(ArrayUtils.getVal2Text(context, R.array.ment, R.array.ment_values, ApplicationLoader.settings.getMentType()));
            listPreference.setOnPreferenceChangeListener(this);

            SwitchPreference switchPreference = (SwitchPreference) findPreference("hg_choice");
            // setChecked only sets the initial state. The change listener fires on user edits, not
            // on this call.
            switchPreference.setChecked(ApplicationLoader.settings.getChoice());
            switchPreference.setOnPreferenceChangeListener(this);

            switchPreference = (SwitchPreference) findPreference("is_wakeup");
            switchPreference.setChecked(ApplicationLoader.settings.getWakeup());
            switchPreference.setOnPreferenceChangeListener(this);

            switchPreference = (SwitchPreference) findPreference("is_mute");
            switchPreference.setChecked(ApplicationLoader.settings.getMute());
            switchPreference.setOnPreferenceChangeListener(this);

            Preference appversion = findPreference("version");
            appversion.setSummary("1.3.1.2");

            // opens the system language settings; a successful return restarts the app
            Preference button = findPreference("language");
            button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override public boolean onPreferenceClick(Preference preference) {
                    // On API 33 (TIRAMISU) and later, the per-app language screen is opened for
                    // this package. Older versions get the system-wide locale screen.
                    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
                        Intent intent = new Intent("android.settings.APP_LOCALE_SETTINGS");
                        Uri uri = Uri.fromParts("package", ApplicationLoader.applicationContext.getPackageName(), null);
                        intent.setData(uri);

                        ((SettingActivity) getActivity()).resultLauncher.launch(intent);
                    } else {
                        // Both branches launch through resultLauncher, so a RESULT_OK return
                        // reaches restartFastApp either way.
                        Intent intent = new Intent("android.settings.LOCALE_SETTINGS");

                        ((SettingActivity) getActivity()).resultLauncher.launch(intent);
                    }
                    // Returning true marks the click as handled.
                    return true;
                }
            });
        }
    }

    /**
     * CLEAR_TASK together with NEW_TASK starts the launch activity in a fresh task, and
     * finishAffinity closes the remaining activities. The whole UI is then rebuilt and picks up
     * the new locale.
     */
    public final void restartFastApp() {
        Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finishAffinity();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
