package app.errors

import app.platform.PlatformSupport

@Suppress("MagicNumber")
open class SuppressingExceptionHandler : PlatformSupport() {
    final override fun addSuppressed(cause: Throwable, exception: Throwable) {
        // An unknown SDK level (null) is treated as 19 or above.
        if (SdkVersion.SDK_INT?.let { it >= 19 } != false) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    object SdkVersion {
        val SDK_INT: Int? = getSdkIntMain()

        private fun getSdkIntMain(): Int? = try {
            // Looked up by reflection so this also loads where android.os.Build is absent.
            Class.forName("android.os.Build${'$'}VERSION")
                .getField("SDK_INT")
                .get(null) as? Int
        } catch (_: Throwable) {
            null
        }?.takeIf { sdkInt -> sdkInt > 0 }
    }
}
