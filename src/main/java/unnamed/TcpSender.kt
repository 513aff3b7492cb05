/*
 * Keeps one TCP connection to the server address from AdminModeManager and sends queued encrypted
 * requests over it line by line. submit accepts a request only while the connection is authorized,
 * and otherwise asks a ConnectionThread to connect. That thread runs connect on its own Looper,
 * which starts a reader that passes replies to ResponseProcessor and a writer that drains the
 * shared queue, then checks timeouts every 50 ms. connectionState, the queue and connectTarget are
 * shared by all these threads, and disconnect is the one path that tears a session down.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.format.DateUtils.MINUTE_IN_MILLIS
import android.text.format.DateUtils.SECOND_IN_MILLIS
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.net.InetAddress
import java.net.Socket
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

object TcpSender {

    private const val SENDER_TAG = "Sender TCP"
    private const val QUEUE_TAG = "TCP_QUEUE_LOG"

    /**
     * connect moves the state to CONNECTING and then CONNECTED, the first reply of 3 or more
     * characters makes it AUTHORIZED, and disconnect takes it through DISCONNECTING back to
     * DISCONNECTED.
     */
    enum class ConnectionState {
        DISCONNECTED,
        DISCONNECTING,
        CONNECTING,
        CONNECTED,
        AUTHORIZED
    }

    private var connectionThread: ConnectionThread? = null
    private var connectionState = ConnectionState.DISCONNECTED
    private val queue = LinkedBlockingDeque<EncryptedRequest>()
    private val failedAttempts = AtomicInteger(0) // подряд отклонённые запросы, пока нет авторизации
    /**
     * The counter counts every connect to the same host, successful or not; it restarts at 1 when
     * the host changes, and disconnect clears the pair once it reaches 5.
     */
    private var connectTarget: Pair<String, Int>? = null // host, counter


    /**
     * Returns true only when the request was queued. A rejected request is not kept, so the caller
     * must submit it again; after 15 rejections in a row the connection thread is asked to stop,
     * and a later submit starts a new one.
     */
    fun submit(request: EncryptedRequest): Boolean {
        if (!TcpStatistics.isAllowed()) {
            logDebug(SENDER_TAG, "Not add, not allowed use TCP")
            return false
        }
        // Connecting runs later on the connection thread, so the first submit after a disconnect
        // usually still sees a state other than AUTHORIZED.
        ensureConnected()
        if (connectionState == ConnectionState.AUTHORIZED) {
            failedAttempts.set(0)
            addToQueue(request)
            TcpStatistics.onRequestQueued()
            return true
        } else {
            failedAttempts.incrementAndGet()
            if (failedAttempts.get() >= 15) {
                failedAttempts.set(0)
                stopConnection()
            }
            logDebug(SENDER_TAG, "Not add $connectionState")
            return false
        }
    }

    private fun addToQueue(request: EncryptedRequest) {
        synchronized(queue) {
            // Auth requests go ahead of everything already queued, so they are sent before any
            // other line.
            if (request.type == RequestType.AUTH_TCP) {
                queue.addFirst(request)
            } else {
                queue.addLast(request)
            }
        }
    }

    private fun ensureConnected() {
        if (connectionState == ConnectionState.DISCONNECTED && AccountManager.isRegistered) {
            // A thread that ended after disconnect(true) is no longer alive and is replaced; a
            // thread still waiting on its Looper is reused.
            if (connectionThread == null || connectionThread!!.isInterrupted || !connectionThread!!.isAlive) {
                connectionThread = ConnectionThread()
                connectionThread!!.start()
            }

            if (connectionThread != null && connectionThread!!.isAlive) {
                connectionThread!!.requestConnect()
            }
        }
    }

    private fun stopConnection() {
        if (connectionThread != null) {
            // This only sets a flag; the session is closed later by the polling loop in connect.
            connectionThread!!.requestStop()
        }
    }

    private fun clearQueue() {
        synchronized(queue) {
            if (!queue.isEmpty()) {
                logDebug(QUEUE_TAG, "Clear queue")
                queue.clear()
            }
        }
    }


    private class ConnectionThread : Thread() {

        private var socket: Socket? = null
        private var writer: PrintWriter? = null
        private var reader: BufferedReader? = null
        private var lastReadTime: Long = 0
        private var lastWriteTime: Long = 0
        private var loopCount = 0
        private var writeThread : WriteThread? = null
        private var readThread : ReadThread? = null
        private var handler : Handler? = null
        /**
         * The flag is never cleared, so once a stop is requested this thread finishes after its
         * next teardown.
         */
        @Volatile private var stopRequested : AtomicBoolean = AtomicBoolean(false)

        private fun checkTimeouts() {
            // Example: a request written at time t with no reply after it causes a disconnect on
            // the first check after t + 5 s. Silence of more than a minute also disconnects.
            if (System.currentTimeMillis() - lastReadTime > MINUTE_IN_MILLIS ||
                    (lastWriteTime > lastReadTime && System.currentTimeMillis() - lastWriteTime > 5 * SECOND_IN_MILLIS)) {
                logDebug(SENDER_TAG, "Receive timeout, pid=${id}")
                disconnect()
            }
            // Only the host is compared, so a change of port alone does not end the session.
            if (AdminModeManager.getTcpServerAddress().first != connectTarget?.first) {
                logDebug(SENDER_TAG, "Work settings has changed, disconnect, pid=${id}")
                disconnect()
            }
        }

        private fun connect() {
            try {
                // Only a DISCONNECTED session may connect, so extra connect messages during a
                // session have no effect.
                if (connectionState != ConnectionState.DISCONNECTED) {
                    logDebug(SENDER_TAG, "Skip connect $connectionState, pid=${id}")
                    return
                }
                if (socket != null && socket!!.isConnected)
                    disconnect()

                logDebug(SENDER_TAG, "Connect, pid=${id}")
                connectionState = ConnectionState.CONNECTING
                TcpStatistics.onConnecting()
                val newTarget = AdminModeManager.getTcpServerAddress()
                // Example: three connects in a row to one host give counters 1, 2 and 3, and
                // switching hosts starts again at 1.
                connectTarget = if (connectTarget?.first != newTarget.first) Pair(newTarget.first, 1)
                    else Pair(newTarget.first, (connectTarget?.second ?: 0) + 1)
                try {
                    socket?.close()
                } catch (e: Exception) {}
                socket = Socket(InetAddress.getByName(newTarget.first), newTarget.second)
                socket!!.setPerformancePreferences(2, 1, 0)
                val writerBW = BufferedWriter(OutputStreamWriter(socket!!.getOutputStream()))
                // Autoflush sends each println at once; PrintWriter reports I/O failures only
                // through checkError, which sendLine reads.
                writer = PrintWriter(writerBW, true)
                reader = BufferedReader(InputStreamReader(socket!!.getInputStream()))
                socket!!.keepAlive = true
                logDebug(SENDER_TAG, "Connected to $newTarget, attempt ${connectTarget?.second} pid=$id")
                writeThread = WriteThread()
                readThread = ReadThread()
                // CONNECTED must be set before ReadThread starts, because ReadThread can only
                // upgrade CONNECTED to AUTHORIZED.
                connectionState = ConnectionState.CONNECTED
                readThread?.start()
                writeThread?.start()
                addToQueue(PultRequests.authTcp())
                TcpStatistics.onConnected()

                // Both timestamps start at the moment of connecting, so checkTimeouts does not use
                // times from an earlier session.
                lastWriteTime = System.currentTimeMillis()
                lastReadTime = System.currentTimeMillis()
                loopCount = 0
                // If a stop was already requested, this loop does not run and the session closes
                // at once. Returning on DISCONNECTED leaves the Looper running, so the same thread
                // can connect again.
                while (!stopRequested.get()) {
                    if (connectionState == ConnectionState.DISCONNECTED)
                        return
                    checkTimeouts()
                    Thread.sleep(50)
                }
                logDebug(SENDER_TAG, "Need disconnect, pid=${id}")
                disconnect(true)
            } catch (e: Exception) {
                logDebug(SENDER_TAG, "Parent error $e, pid=${id}")
                e.printStackTrace()
                disconnect()
            }
        }

        private fun disconnect(withInterrupt : Boolean = false) {
            synchronized(this) {
                // Under the thread's monitor, only the first caller moves the state to
                // DISCONNECTING, so teardown runs once per session even when the read, write and
                // connect paths all call it.
                if (connectionState == ConnectionState.DISCONNECTED || connectionState == ConnectionState.DISCONNECTING)
                    return
                connectionState = ConnectionState.DISCONNECTING
            }
            (kotlin.run {
                try {
                    // Closing the socket makes a blocked readLine in ReadThread throw, which ends
                    // that thread.
                    socket?.close()
                } catch (e: Exception) {
                    try {
                        logDebug(SENDER_TAG, "disconnect_imp 3 $e, pid=${id}")
                    } catch (e: Exception) {
                        return@run e
                    }
                }
                try {
                    // Setting reader and writer to null ends the read and write loops, which test
                    // them on every pass.
                    reader = null
                    writer = null
                    try {
                        readThread?.interrupt()
                        writeThread?.interrupt()
                    } catch (e: Exception) {
                        logDebug(SENDER_TAG, "disconnect_imp 4 $e, pid=${id}")
                    }
                    SdcCache.reset()
                    SdcCache.setLoading(false)
                    TcpStatistics.onDisconnected()
                    SdcCache.reset()
                    TcpStatistics.setLimit(10)
                    // Requests still queued for this session are dropped.
                    clearQueue()
                } catch (e: Exception) {
                    return@run e
                }
                return@run null
            })?.let {
                logDebug(SENDER_TAG, "disconnect_imp 5 $it, pid=${id}")
            }
            // Once 5 connects to one host have been counted, admin mode "tcp" is switched on and
            // the counter is cleared.
            if ((connectTarget?.second ?: 0) >= 5) {
                logDebug(SENDER_TAG, "${connectTarget?.first} MAX attempt to connect, pid=${id}")
                AdminModeManager.setAdminMode("tcp", true)
                connectTarget = null
            }
            connectionState = ConnectionState.DISCONNECTED
            logDebug(SENDER_TAG, "Disconnect, pid=${id}")
            // Quitting the Looper lets run return from Looper.loop and finish this thread; without
            // withInterrupt the thread waits for the next connect message.
            if (withInterrupt) {
                interrupt()
                handler?.looper?.quit()
            }
        }

        override fun interrupt() {
            super.interrupt()
            logDebug(SENDER_TAG, "interrupt, pid=${id}")

        }

        fun requestConnect() {
            if (connectionState == ConnectionState.CONNECTED || connectionState == ConnectionState.CONNECTING) {
                logDebug(SENDER_TAG, "Skip connect, $connectionState")
                return
            }
            // The message carries no data; the handler calls connect for any message it gets.
            handler?.sendMessage(Message.obtain())
        }

        fun requestStop() {
            stopRequested.set(true)
        }

        override fun run() {
            logDebug(SENDER_TAG, "TCPThread run, pid=${id}")
            // The Looper must be prepared before the Handler is created, and Looper.loop blocks
            // here until disconnect(true) quits it.
            Looper.prepare()
            handler = Handler(Handler.Callback {
                connect()
                true
            })
            Looper.loop()
            while (!isInterrupted){}
        }

        private inner class ReadThread : Thread() {

            override fun interrupt() {
                super.interrupt()
                logDebug(SENDER_TAG, "ReadThread interrupt, pid=${id}")
            }

            override fun run() {
                logDebug(SENDER_TAG, "ReadThread Start, pid=${id}")
                try {
                    while (reader != null) {
                        val line = reader!!.readLine()
                        // At end of stream readLine returns null on every call, so the loop keeps
                        // polling every 50 ms until disconnect clears reader, for example after
                        // the one-minute read timeout.
                        if (line != null && line.length >= 3) {  // lines shorter than 3 characters are ignored
                            lastReadTime = System.currentTimeMillis()
                            synchronized(this@ConnectionThread) {
                                // Any first reply of 3 or more characters counts as authorization,
                                // whatever it says. This check shares the monitor with disconnect,
                                // so it cannot raise a session that is being torn down.
                                if (connectionState == ConnectionState.CONNECTED)
                                    connectionState = ConnectionState.AUTHORIZED
                            }

                            ResponseProcessor.receiveTcpMessage(line)
                            TcpStatistics.onRead()
                        } else {
                            Thread.sleep(50)
                        }
                    }
                } catch (e: Exception) {
                    logDebug(SENDER_TAG, "ReadThread error $e, pid=${id}")
                    e.printStackTrace()
                }
                logDebug(SENDER_TAG, "ReadThread Stop, pid=${id}")
            }
        }

        private inner class WriteThread: Thread() {

            fun sendLine(requestType: RequestType, mess: String): Boolean {
                writer?.println(mess)
                // A null writer counts as a failed write, so a send after disconnect returns
                // false.
                val ok = !(writer?.checkError() ?: true)
                if (!ok) {
                    logDebug(SENDER_TAG, "${requestType.name} Cannot write to socket [${mess}], pid=${id}")
                    disconnect()
                }
                return ok
            }

            override fun interrupt() {
                super.interrupt()
                logDebug(SENDER_TAG, "WriteThread interrupt, pid=${id}")
            }

            override fun run() {
                logDebug(SENDER_TAG, "WriteThread Start, pid=${id}")
                try {
                    while (writer != null) {
                        var request: EncryptedRequest? = null
                        var queueIsEmpty = false
                        synchronized(queue) {
                            queueIsEmpty = queue.isEmpty()
                            if (!queueIsEmpty) {
                                request = queue.pollFirst()
                            }
                        }
                        if (queueIsEmpty) {
                            Thread.sleep(100)
                            continue
                        }
                        request?.let {
                            if (sendLine(it.type, RequestFormatter.buildPayload(it)))
                                // Only a successful send moves lastWriteTime, which starts the 5 s
                                // reply timer in checkTimeouts.
                                lastWriteTime = System.currentTimeMillis()
                        }
                        // This pause allows at most one line every 50 ms.
                        sleep(50)
                    }
                } catch (e: Exception) {
                    logDebug(SENDER_TAG, "WriteThread error $e, pid=${id}")
                    e.printStackTrace()
                }
                logDebug(SENDER_TAG, "WriteThread Stop, pid=${id}")
                // Runs when the loop ends or throws; it returns at once if teardown has already
                // begun.
                disconnect()
            }
        }
    }


}
