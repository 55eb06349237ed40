package org.evlevel.doban;

public class Config {
    /** Hosts whose pages open inside the app's WebView. */
    public static final String[] allowUrls = {
            "portal.example", "app.example", "app-portal.example", "members.example",
            "guide.example", "app.dojang.example", "lessons.dojang.example"
    };
}
