package app.continuation

import context.ExecContext
import core.Symbols
import coroutines.ContinuationLike
import coroutines.DispatchedTask
import coroutines.Incomplete
import registry.Registration
import util.ColorArrays
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/**
 * State lives in the volatile field "state" and changes only by compare-and-set through
 * stateUpdater, so concurrent resume and cancel calls never lose an update.
 */
class CancellableContinuationImpl<T> : DispatchedTask(), ItemClickHandler, ContinuationLike {

    /**
     * Must stay volatile: AtomicReferenceFieldUpdater.newUpdater rejects a non-volatile field when
     * the class is initialised.
     */
    @Volatile
    private var state: Any? = null

    override fun tryResume(value: Any?, idempotent: Any?): Boolean = tryResumeWith(value) == 0

    override fun dispose(reg: Registration<*>, state: Int) {

    }

    /**
     * Moves any state except REMOVED to CLOSED, dropping values queued so far; a later
     * tryResumeWith then returns 2.
     */
    override fun cancel(cause: Throwable?) {
        val ln = stateUpdater
        while (true) {
            val o = ln.get(this)
            if (o === Symbols.REMOVED) return
            // Retry the swap while the state is unchanged, otherwise read it again.
            while (true) {
                if (ln.compareAndSet(this, o, Symbols.CLOSED)) return
                // The state changed under us, so re-read it to check again for REMOVED.
                if (ln.get(this) !== o) break
            }
        }
    }

    /**
     * Returns 1 when obj was queued, 2 when closed, 3 when removed or finished. An Incomplete
     * state is spun on until another thread replaces it.
     */
    fun tryResumeWith(obj: Any?): Int {
        val ln = stateUpdater
        while (true) {
            val o = ln.get(this)
            if (o is Incomplete) continue
            if (o == Symbols.REMOVED || o is CancellableContinuationImpl<*>.Finished) return 3
            if (o == Symbols.CLOSED) {
                return 2
            }
            if (o == Symbols.EMPTY) {
                val list = ColorArrays.listOf(obj)
                do {
                    if (ln.compareAndSet(this, o, list)) return 1
                } while (ln.get(this) === o)
                continue
            }
            if (o !is List<*>) {
                throw IllegalStateException("Unexpected state: $o")
            }
            // Builds a new list, e.g. [a] plus b gives [a, b], so the published list is never
            // mutated.
            val list = o + obj
            do {
                if (ln.compareAndSet(this, o, list)) return 1
            } while (ln.get(this) === o)
        }
    }

    override val context: ExecContext?
        get() = null

    inner class Finished

    companion object {
        /**
         * The name "state" must match the field above, or class initialisation fails.
         */
        @JvmField
        val stateUpdater = AtomicReferenceFieldUpdater.newUpdater(
            CancellableContinuationImpl::class.java, Any::class.java,
            "state"
        )
    }

    override fun invoke(p1: Any?) {
        cancel(p1 as Throwable?)
    }
}
