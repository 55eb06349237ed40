/*
 * Static checks on text and URLs. isAllowUrl builds on isInternalUrl, which compares the host that
 * Uri.parse reads from the URL against the allowed host.
 */
package org.evlevel.tools.string;

import android.net.Uri;

public class StringUtils {
    public static boolean isNullOrEmpty(String str) {
        // Trimming first means text made only of whitespace, such as "  ", counts as empty too.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isHttpRequest(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /** True when the url's host is the given host or one of its sub-domains. */
    public static boolean isInternalUrl(String url, String host) {
        String urlHost = Uri.parse(url).getHost();
        // The leading dot keeps look-alike hosts out: with host "example.com", "m.example.com"
        // passes but "badexample.com" does not, and a URL with no host returns false.
        return urlHost != null && (urlHost.equals(host) || urlHost.endsWith("." + host));
    }

    /**
     * The first matching host ends the loop; an empty array returns false, and a null array throws
     * NullPointerException.
     */
    public static boolean isAllowUrl(String url, String[] hosts) {
        for (String host : hosts) {
            if (isInternalUrl(url, host)) return true;
        }
        return false;
    }
}
