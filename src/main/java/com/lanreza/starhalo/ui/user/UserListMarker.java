/*
 * Declares an empty marker interface with no methods.
 */
package com.lanreza.starhalo.ui.user;

public interface UserListMarker {
}
