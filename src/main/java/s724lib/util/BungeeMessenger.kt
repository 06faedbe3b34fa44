/*
 * Frames each message as a UTF subchannel name followed by a payload, passes the bytes to the
 * subclass through send0, and routes bytes given to onReceived by that name. Two reserved
 * subchannels carry requests and responses. request tags each outgoing request with a counter
 * value and stores its callback with a deadline. The receiving side's request handler answers
 * through sendResponse with the same number, which matches the reply to its callback. cleanup is
 * protected, so deadlines only take effect when a subclass calls it.
 */
package s724lib.util

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInput
import java.io.DataInputStream
import java.io.DataOutput
import java.io.DataOutputStream
import java.time.Duration
import java.time.Instant
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

import s724lib.extension.readString
import s724lib.extension.writeString

abstract class BungeeMessenger<R> {
    companion object {
        val CLEANUP_INTERVAL = Duration.ofMillis(250)
    }
    
    private val subscribed = HashMap<String, (R, DataInput) -> Unit>(16)
    private val subscribedRequests = HashMap<String, (R, Long, DataInput) -> Unit>(16)
    
    private val requestCounter = AtomicLong(0)
    private val waitingForResponse = ConcurrentHashMap<Long, Pair<Instant, (DataInput?) -> Unit>>()
    
    protected abstract fun send0(sender: R, data: ByteArray)
    
    protected fun onReceived(receiver: R, data: ByteArray) {
        DataInputStream(ByteArrayInputStream(data)).use {input ->
            val subchannel = input.readUTF()
            // A request frame holds the request number, then the request name read with
            // readString, then the handler's payload; an unknown name is ignored.
            if (subchannel == "BungeeMessengerRequest") {
                val n = input.readLong()
                val handler = subscribedRequests[input.readString()]
                handler?.invoke(receiver, n, input)
            } else if (subchannel == "BungeeMessengerResponse") {
                // Removing the entry instead of reading it delivers a response at most once, and a
                // response that arrives after cleanup expired its entry is dropped.
                val pair = waitingForResponse.remove(input.readLong())
                pair?.second?.invoke(input)
            } else {
                val handler = subscribed[subchannel]
                handler?.invoke(receiver, input)
            }
        }
    }
    
    // Drops timed-out requests, calling their callbacks with null
    protected fun cleanup() {
        val now = Instant.now()
        
        waitingForResponse.values.iterator().let {
            while (it.hasNext()) {
                val (until, callback) = it.next()
                if (now >= until) {
                    it.remove()
                    callback(null)
                }
            }
        }
    }
    
    fun send(sender: R, subchannel: String, generator: (DataOutput.() -> Unit)? = null) {
        val bytes = ByteArrayOutputStream().use {bao ->
            DataOutputStream(bao).use {out ->
                out.writeUTF(subchannel)
                // The payload follows the subchannel name, so receivers must read it in the same
                // order it was written.
                generator?.invoke(out)
            }
            bao.toByteArray()
        }
        send0(sender, bytes)
    }
    
    fun sendResponse(sender: R, n: Long, generator: (DataOutput.() -> Unit)? = null) {
        send(sender, "BungeeMessengerResponse") {
            writeLong(n)
            generator?.invoke(this)
        }
    }
    
    fun request(sender: R, request: String, timeout: Duration, generator: (DataOutput.() -> Unit)? = null, callback: (DataInput?) -> Unit) {
        // Numbers start at 0 and count up for each instance, so they identify requests only within
        // this messenger.
        val n = requestCounter.getAndIncrement()
        // The callback is stored before sending, so a fast response can find it; a 2 s timeout set
        // at time T expires once now reaches T + 2 s.
        waitingForResponse[n] = Pair(Instant.now() + timeout, callback)
        
        send(sender, "BungeeMessengerRequest") {
            writeLong(n)
            writeString(request)
            generator?.invoke(this)
        }
    }
    
    fun subscribe(subchannel: String, listener: (R, DataInput) -> Unit): Boolean {
        // These names are refused because onReceived sends them down the request and response
        // paths and never to subscribed listeners.
        require(subchannel != "BungeeMessengerRequest" && subchannel != "BungeeMessengerResponse") { "Using of subchannel names 'BungeeMessengerRequest' and 'BungeeMessengerResponse' is denied" }
        // putIfAbsent keeps the first listener; a duplicate returns false and leaves that listener
        // in place.
        return subscribed.putIfAbsent(subchannel, listener) == null
    }
    
    fun subscribeRequest(request: String, listener: (R, Long, DataInput) -> Unit): Boolean {
        return subscribedRequests.putIfAbsent(request, listener) == null
    }
    
    fun unsubscribe(subchannel: String): Boolean {
        return subscribed.remove(subchannel) != null
    }
    
    fun unsubscribeRequest(request: String): Boolean {
        return subscribedRequests.remove(request) != null
    }
}
