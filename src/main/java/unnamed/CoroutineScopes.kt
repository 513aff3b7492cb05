package unnamed

import kotlin.coroutines.CoroutineContext

/**
 * Создаем скоуп с заданным контекстом.
 * Если в контексте нет job, то добавляем его туда
 */
fun createScopeWithContext(context: CoroutineContext): CoroutineScopeHolder2 =
    ContextScope(if (context[ComponentParent.Key] == null) context + createJob() else context)

fun createDefaultScope(): CoroutineScopeHolder2 =
    ContextScope(createSupervisorJob() + DispatcherProvider.Default)

/**
 * A context without a ComponentParent element is reported as active.
 */
fun CoroutineScopeHolder2.isScopeActive(): Boolean = this.coroutineContext[ComponentParent.Key]?.isActive ?: true
