/*
 * Empty public class in the ui package, with no fields or methods.
 */
package com.ixnobex.feature.ui;

public class UiHelper {
}
