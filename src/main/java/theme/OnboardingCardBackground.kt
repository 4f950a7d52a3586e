package theme

import androidx.compose.ui.graphics.Color

/** The card behind each onboarding picture. */
val OnboardingCardBackground = Color(0xFF2A2F66)
