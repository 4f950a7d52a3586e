/*
 * Zero-argument function object that returns null on every call.
 */
package app.flow

internal object NullProvider : () -> Nothing? {
  override fun invoke(): Nothing? {
    return null
  }
}
