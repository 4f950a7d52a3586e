/*
 * Wraps content in MaterialTheme with the app's typography and shapes, picking the dark or light
 * palette from the darkTheme flag.
 */
package app.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The dark palette sets a white surface with black content on it; the light palette keeps the
 * library defaults for those.
 */
private val DarkColors = darkColors(
    primary = AppColors.darkPrimary,
    primaryVariant = AppColors.primaryVariant,
    surface = Color.White,
    onSurface = Color.Black,
    secondary = AppColors.secondary
)

private val LightColors = lightColors(
    primary = AppColors.lightPrimary,
    primaryVariant = AppColors.primaryVariant,
    secondary = AppColors.secondary
)

@Composable
fun AppTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colors = if (darkTheme) DarkColors else LightColors,
        typography = AppTypography.typography,
        shapes = AppShapes.shapes,
        content = content
    )
}
