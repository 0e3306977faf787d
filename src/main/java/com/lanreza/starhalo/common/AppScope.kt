/*
 * Marks the app's own coroutine scopes and adds nothing to CoroutineScope.
 */
package com.lanreza.starhalo.common

import kotlinx.coroutines.CoroutineScope

interface AppScope : CoroutineScope
