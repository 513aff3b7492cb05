/*
 * Holds billing info set through a(info). On b(), when info is present, it builds a Play Billing
 * client on the UI executor and starts its connection. The connection listener receives that info,
 * the new client and this connector. It can then reach the worker and UI executors, the sender,
 * the manager and the update policy through the accessor overrides.
 */
package unnamed

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.yandex.metrica.impl.ob.i
import com.yandex.metrica.impl.ob.j
import com.yandex.metrica.impl.ob.k
import com.yandex.metrica.impl.ob.l
import com.yandex.metrica.impl.ob.m
import com.yandex.metrica.impl.ob.n
import com.yandex.metrica.impl.ob.o
import java.util.concurrent.Executor

class BillingConnector(
    private val context: Context,
    private val workerExecutor: Executor,
    private val uiExecutor: Executor,
    billingInfoStorage: n,
    private val billingInfoSender: m,
    private val billingInfoManager: l,
    private val updatePolicy: o
) : k, j {

    companion object {
        /**
         * Lets the anonymous task reach the private context of the outer connector.
         */
        fun contextOf(connector: BillingConnector): Context = connector.context
    }

    /**
     * Null until a(info) is called with a value. While it is null, b() does nothing.
     */
    private var billingInfo: i? = null
    override fun b() {

        // Reads the field once into localBillingInfo. The task therefore uses the value seen at
        // this call even if a(info) replaces it before the task runs.
        billingInfo?.also { localBillingInfo ->
            uiExecutor.execute(object : BillingTask() {
                override fun run() {
                    val billingClient: BillingClient =
                        BillingClient.newBuilder(contextOf(this@BillingConnector))
                            .setListener(BillingPurchasesListener())
                            .enablePendingPurchases().build()
                    // startConnection returns at once. Further work happens in the listener, which
                    // is handed the captured info, this client and the connector.
                    billingClient.startConnection(
                        BillingStateListener(
                            localBillingInfo,
                            billingClient,
                            this@BillingConnector
                        )
                    )
                }
            })
        }
    }

    /**
     * Synchronized on the connector, so concurrent setters do not interleave.
     */
    @Synchronized
    override fun a(info: i?) {
        billingInfo = info
    }

    /**
     * Returns the worker executor passed in the constructor. c() returns the UI executor.
     */
    override fun a(): Executor = workerExecutor

    override fun c(): Executor = uiExecutor

    override fun d(): m = billingInfoSender

    override fun e(): l = billingInfoManager

    override fun f(): o = updatePolicy

}
