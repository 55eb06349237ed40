/*
 * Holds the application name constant for the tools package.
 */
package org.evlevel.tools;

public class Config {
    public static final String APP_NAME = "tools";
}
