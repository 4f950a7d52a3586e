package app.concurrent

import activity.ResultCallback
import activity.ResultData
import android.content.Intent
import android.os.ResultReceiver
import androidx.work.impl.WorkDatabase
import com.android.billingclient.api.ProxyBillingActivity
import com.google.android.gms.internal.play_billing.p_2
import tasks.CompletionListener
import tasks.FailureListener
import tasks.SuccessListener
import java.util.Collections
import java.util.concurrent.CountDownLatch

/**
 * value is an ArrayList, WorkDatabase, ProxyBillingActivity or CountDownLatch, depending on the
 * constructor; each method casts to one of them, so calling the wrong one throws
 * ClassCastException.
 */
class ResultCollector : ResultCallback, SuccessListener, FailureListener, CompletionListener {
    @JvmField
    val value: Any

    constructor(capacity: Int) {
        this.value = ArrayList<Any?>(capacity)
    }

    constructor(workDatabase: WorkDatabase) {
        this.value = workDatabase
    }

    constructor(activity: ProxyBillingActivity) {
        this.value = activity
    }

    /**
     * The argument is ignored. With a count of 1, the first success, failure or completion
     * releases waiters, and later calls have no effect.
     */
    constructor(o: Any?) {
        this.value = CountDownLatch(1)
    }

    override fun onSuccess(o: Any?) {
        (value as CountDownLatch).countDown()
    }

    override fun onActivityResult(o: Any?) {
        val activity = value as ProxyBillingActivity
        val result = o as ResultData
        val data: Intent? = result.data
        // The same response code is sent to the receiver and checked below.
        val responseCode = p_2.b(data, "ProxyBillingActivity").a
        val receiver: ResultReceiver? = activity.A
        if (receiver != null) {
            receiver.send(responseCode, data?.extras)
        }
        val resultCode = result.resultCode
        // A result code of -1 is RESULT_OK; anything else, or a non-zero response code, is logged.
        // The activity is finished either way.
        if (resultCode != -1 || responseCode != 0) {
            p_2.e(
                "ProxyBillingActivity",
                "Alternative billing only dialog finished with resultCode " + resultCode +
                    " and billing's responseCode: " + responseCode
            )
        }
        activity.finish()
    }

    override fun onCompleted() {
        (value as CountDownLatch).countDown()
    }

    override fun onFailure(exp: Exception) {
        (value as CountDownLatch).countDown()
    }

    fun add(e: Any?) {
        (value as ArrayList<Any?>).add(e)
    }

    /**
     * Null adds nothing. Arrays, collections, iterables and iterators are appended in order, and
     * an iterator is used up. Any other type throws. Collection is checked before Iterable so
     * addAll is used for it.
     */
    fun addSpread(o: Any?) {
        if (o == null) {
            return
        }
        val list = value
        if (o is Array<*>) {
            if (o.isNotEmpty()) {
                (list as ArrayList<Any?>).ensureCapacity(list.size + o.size)
                Collections.addAll(list, *o)
            }
        } else if (o is Collection<*>) {
            (list as ArrayList<Any?>).addAll(o)
        } else if (o is Iterable<*>) {
            for (element in o) {
                (list as ArrayList<Any?>).add(element)
            }
        } else {
            if (o !is Iterator<*>) {
                throw UnsupportedOperationException("Don't know how to spread " + o.javaClass)
            }
            while (o.hasNext()) {
                (list as ArrayList<Any?>).add(o.next())
            }
        }
    }
}
