/*
 * Groups a job, a lifecycle owner and a coroutine context; each lateinit field must be set before
 * it is first read, or the read throws.
 */
package com.lanreza.starhalo.common

import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

class LifecycleScope : AppScope {
    lateinit var job: Job
    lateinit var lifecycleOwner: LifecycleOwner
    override lateinit var coroutineContext: CoroutineContext
}
