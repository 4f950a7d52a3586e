package app.theme

import androidx.compose.ui.graphics.Color

/**
 * The app's colours: light text on a deep indigo-to-purple background, an orange accent for what is on
 * or selected, blue for the left ear and red for the right one, green to red for hearing-loss grades.
 */
object AppColors {
    private val Indigo = Color(0xFF1B1F4B)
    private val Purple = Color(0xFF3A1C71)
    private val Panel = Color(0xFF2A2F66)
    private val PanelLight = Color(0xFF3D4380)
    private val Violet = Color(0xFF6C63FF)
    private val VioletLight = Color(0xFF8F88FF)
    private val Orange = Color(0xFFFF8A3D)
    private val Peach = Color(0xFFFFC371)
    private val Coral = Color(0xFFFF5F6D)
    private val Gold = Color(0xFFFFD200)
    private val Sky = Color(0xFF4FC3F7)
    private val Muted = Color(0xFF7A7FA8)
    private val Pale = Color(0xFFB8BCD8)
    private val LeftEar = Color(0xFF42A5F5)
    private val RightEar = Color(0xFFEF5350)
    private val Green = Color(0xFF66BB6A)
    private val Yellow = Color(0xFFFFEE58)
    private val Amber = Color(0xFFFFA726)

    val WHITE = Color.White
    val TEXT_GRAY_DARK = Color(0xFF424242)

    val gradientStart = Indigo
    val gradientEnd = Purple
    val primary = Violet
    val primaryVariant = Color(0xFF4B44CC)
    val lightPrimary = Violet
    val darkPrimary = VioletLight
    val secondary = Orange
    val surface = Panel
    val onSurface = Color.White
    val outline = Muted
    val neutral = Color(0xFF9E9E9E)
    val baseColor = Color.White

    val textPrimary = Color.White
    val textColor = Color.White
    val Text = Color.White
    val TextLight = Color(0xFFE0E0F0)
    val textSecondary = Pale
    val labelTextColor = Color(0xFFC9CCE6)
    val titleColor = Color.White
    val recognizedText = Color.White
    val transcribeLabel = Pale
    val sheetTitle = Indigo
    val DialogText = Indigo
    val DialogConfirmText = Violet
    val DialogDismissText = Color(0xFF757575)

    val accent = Orange
    @get:JvmName("getAccentColor") val Accent = Orange
    val OnAccent = Indigo

    val itemBackground = Panel
    @get:JvmName("getItemBackgroundColor") val ItemBackground = Panel
    val cardBackground = Panel
    val PanelBackground = Panel
    val optionsBackground = Panel
    val stepsBackground = Panel
    val labelBackground = PanelLight
    val sheetBackground = Color.White
    val bottomSheetBackground = Muted
    val buttonBackground = Violet

    val primaryGradient = listOf(Violet, Sky)
    val toolbarGradient = listOf(Indigo, Panel)
    val tabGradient = listOf(Violet, VioletLight)
    val gradientColors = listOf(Orange, Peach)
    val premiumGradientStart = Color(0xFFF7971E)
    val premiumGradientEnd = Gold
    val premiumTitle = Indigo
    val premiumIconBackOn = Indigo
    val premiumIconBackOff = PanelLight
    val speechButtonGradientStart = Violet
    val speechButtonGradientEnd = Sky

    val iconTint = Color.White
    val iconTintOn = Orange
    val iconTintOff = Muted
    val iconActive = Color.White
    val iconInactive = Muted
    val iconBackground = Panel
    val iconBackgroundActive = Violet
    val iconBackgroundInactive = Panel
    val iconBackOn = Violet
    val iconBackOff = PanelLight
    val selectedIcon = Orange
    val selectedBorder = Orange
    val stopIcon = Color.White

    val tabSelectedColor = Color.White
    val tabUnselectedColor = Muted
    val checkedColor = Orange
    val uncheckedColor = Muted
    val checkBoxSelected = Orange
    val checkBoxBorder = Pale
    val checkBoxesItemBackground = Panel
    val switchCheckedTrack = Orange
    val switchUncheckedTrack = Muted
    val SelectedAgeBorder = Orange
    val AgePickerBorder = Muted

    val trackBorder = Muted
    val trackBackground = Panel
    val trackUpper = Orange
    val trackLower = PanelLight
    val trackGlow = Peach
    val activeTrackBackground = Panel
    val inactiveTrackBackground = PanelLight
    val tickMark = Pale
    val thumbStart = Orange
    val thumbEnd = Peach
    val thumbGradientStart = Orange
    val thumbGradientEnd = Peach
    val thumbLabel = Color.White
    val fillStart = Orange
    val fillEnd = Peach
    val pathColor = Orange

    val recordGradientStart = Coral
    val recordGradientEnd = Peach
    val recorderStateText = Color.White
    val recorderButtonInner = Coral
    val recorderButtonBorder = Color.White
    val recorderButtonBackground = Panel
    val recordButtonRing = Coral
    val recLabelBackground = RightEar
    val recordText = Color.White
    val recordItemBackground = Panel
    val timerText = Color.White
    val timerBackground = Panel
    val waveBar = Orange

    val leftEarColor = LeftEar
    val rightEarColor = RightEar
    val leftColor = LeftEar
    val rightColor = RightEar
    val chartLeft = LeftEar
    val chartRight = RightEar
    val bowEndLeft = LeftEar
    val bowEndRight = RightEar
    val mainLineColor = Sky
    val secondaryLineColor = Orange
    val gridColor = PanelLight
    val chartGrid = PanelLight
    val normalColor = Green
    val mildColor = Yellow
    val moderateColor = Amber
    val severeColor = Color(0xFF7F1D1D)
    val barColor1 = Green
    val barColor2 = Yellow
    val barColor3 = Amber
    val barColor4 = RightEar
}
