/*
 * Declares an empty class with no fields or methods.
 */
package org.evlevel.doban.handler;

public class BottomNavigationViewHelper {
}
