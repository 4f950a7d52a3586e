package app.random

import java.util.Random

internal class ThreadRandom : RandomSourceBase() {
    private val threadLocal = RandomThreadLocal()

    /**
     * Returns whatever Random the thread-local holds for the calling thread.
     */
    override fun getRandom(): Random = threadLocal.get()
}
