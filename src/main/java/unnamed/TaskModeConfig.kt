/*
 * Tickable whose count is the fixed mode value and whose tick does nothing.
 */
package unnamed

class TaskModeConfig(val mode: Int): Tickable
{
    override fun count() = mode

    override fun tick()
    {

    }
}
