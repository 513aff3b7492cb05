/*
 * Sends the account's driver id to the push registrar as both the "id" key and the user id,
 * ignoring any failure.
 */
package unnamed

object UserIdReporter
{
    fun reportId()
    {
        try
        {
            AccountManager.getDriverId().apply {
                PushRegistrar.getInstance().setKey("id", this)
                PushRegistrar.getInstance().setUserId(this)
            }
        }
        catch (ignored: Throwable)
        {
            /*NOP*/
        }

    }
 }
