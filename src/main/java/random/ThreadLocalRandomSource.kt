package random

import app.random.RandomSourceBase
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * Each thread gets its own generator, so instances are never shared across threads.
 */
internal class ThreadLocalRandomSource : RandomSourceBase() {
    override fun getRandom(): Random = ThreadLocalRandom.current()
}
