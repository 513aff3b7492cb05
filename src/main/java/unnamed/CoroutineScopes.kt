package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Создаем скоуп с заданным контекстом.
 * Если в контексте нет job, то добавляем его туда
 */
fun createScopeWithContext(context: CoroutineContext): CoroutineScope =
    CoroutineScope(if (context[Job] == null) context + Job() else context)

fun createDefaultScope(): CoroutineScope =
    CoroutineScope(createSupervisorJob() + Dispatchers.Default)

/**
 * A context without a Job element is reported as active.
 */
fun CoroutineScope.isScopeActive(): Boolean = this.coroutineContext[Job]?.isActive ?: true

fun createSupervisorJob(parent: Job? = null): CompletableJob = SupervisorJob(parent)

fun mainDispatcher(): MainCoroutineDispatcher = Dispatchers.Main

fun CoroutineScope.launchCoroutine(block: suspend CoroutineScope.() -> Unit): Job = launch(block = block)
