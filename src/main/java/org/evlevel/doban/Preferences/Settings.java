/*
 * Typed getters and setters over the "setting" preferences file, each pairing one key with its
 * default, such as "man" for the ment type, true for hg_choice and 0 for department_version.
 */
package org.evlevel.doban.Preferences;

import android.content.Context;

public class Settings extends Preference
{
    private static String mName = "setting";

    public Settings(Context context)
    {
        super(context, mName);
    }

    public String getMentType()
    {
        String result = "man";

        // The catch returns "man" when the stored key holds a non-string, since SharedPreferences
        // throws ClassCastException on a type mismatch.
        try
        {
            result = getString("ment_type", "man");
        }
        catch (Exception ex)
        {

        }
        return result;
    }

    public boolean getChoice() { return getBoolean("hg_choice", true); }
    public String getPrivateHanggong() { return getString("private_hanggong", null); }
    public boolean getWakeup() { return getBoolean("is_wakeup", false); }
    public boolean getMute() { return getBoolean("is_mute", false); }
    public int getDepartmentVersion() { return getInt("department_version", 0); }

    public void setMentType(String value) { set("ment_type", value); }
    public void setWakeup(boolean value) { set("is_wakeup", value); }
    public void setMute(boolean value) { set("is_mute", value); }
    public void setChoice(boolean value) { set("hg_choice", value); }
    public void setPrivateHanggong(String value) { set("private_hanggong", value); }
    public void setDepartmentVersion(int value) { set("department_version", value); }
}
