/*
 * An empty class that declares no fields or methods.
 */
package org.evlevel.tools.http;

public class JsonParser {
}
