/*
 * Looks up a string-array resource through the application context, so callers need no context.
 */
package org.evlevel.doban.utils;

import org.evlevel.doban.ApplicationLoader;

public class ArrayUtil {
    public static String[] getSringArray(final int resId) {
        return ApplicationLoader.applicationContext.getResources().getStringArray(resId);
    }
}
