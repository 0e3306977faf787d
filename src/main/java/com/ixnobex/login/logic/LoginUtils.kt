package com.ixnobex.login.logic

/**
 * Declares an empty LoginUtils class with no members.
 */
class LoginUtils
