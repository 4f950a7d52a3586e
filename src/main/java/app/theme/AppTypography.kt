package app.theme

import androidx.compose.material.Typography

/** The app's text styles: Material's defaults. */
object AppTypography {
    val typography = Typography()
}
