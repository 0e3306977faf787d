/*
 * Access modes that PreferencesSettings carries in its visitMode field.
 */
package com.ixnobex.library.preferences.api

enum class VisitMode {
    DEFAULT,
    RAW
}
