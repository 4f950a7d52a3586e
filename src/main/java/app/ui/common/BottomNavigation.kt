/*
 * Draws a three-button bottom bar as one filled shape on a Canvas, highlights the button for the
 * current navigation route, and reports taps as positions 0 to 2. Each draw pass sizes three
 * circles from the canvas width and stores their bounds in remembered state. It then builds one
 * Path from partial circle arcs, curved bridges between neighbouring circles and a polygon filling
 * the middle one. The tap handler reads the stored bounds, so taps map to buttons only after the
 * first draw. The free functions build the cubic bridge curves from control points and test
 * whether a point lies inside a rectangle.
 */
package app.ui.common

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.navigation.NavController
import androidx.navigation.compose.currentBackStackEntryAsState
import app.theme.AppColors
import com.media.hearmoon.R
import kotlin.math.cos
import kotlin.math.sin

/**
 * Never changes the route itself: the highlight follows whatever destination navController
 * reports, and selectPosition only receives 0, 1 or 2 for the caller to act on.
 */
@Composable
fun BottomNavigation(
    navController: NavController,
    selectPosition: (Int) -> Unit
) {


    // Collected as state, so a change of destination recomposes the bar and the draw block reads
    // the new route for the highlight.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // The canvas width is divided by this to get each circle's diameter, so the three circles take
    // about 91% of the width. At 1080 px each circle is about 327 px across.
    val bottomNavWidth = 3.3f


    // Written by every draw pass and read by the tap handler. They start as empty rects at the
    // origin, so before the first draw only a tap exactly at (0, 0) can match.
    val recorderRect = remember {
        mutableStateOf(Rect(0f, 0f, 0f, 0f))
    }
    val hearingAidRect = remember {
        mutableStateOf(Rect(0f, 0f, 0f, 0f))
    }
    val settingsRect = remember {
        mutableStateOf(Rect(0f, 0f, 0f, 0f))
    }

    val modifier = Modifier
        .padding(dimensionResource(R.dimen.padding_normal))
        .fillMaxWidth()
        .wrapContentHeight()

    val microphoneIcon = remember { R.drawable.svg_bottom_nav_mic }
    val hearingAidIcon = remember { R.drawable.svg_bottom_nav_hearing_aid }
    val settingIcon = remember { R.drawable.svg_bottom_nav_settings }
    val microphonePainter = painterResource(id = microphoneIcon)
    val hearingAidPainter = painterResource(id = hearingAidIcon)
    val settingPainter = painterResource(id = settingIcon)
    // Holders filled during drawing with the two end points of each gap cut into the circles. They
    // are not remembered, so each recomposition starts them at zero and each draw overwrites them
    // before use.
    val firstIco = PointPair(0.0f, 0.0f, 0.0f, 0.0f)
    val secondIco = PointPair(0.0f, 0.0f, 0.0f, 0.0f)
    val thirdIco = PointPair(0.0f, 0.0f, 0.0f, 0.0f)
    val lastPoint = PointPair(0.0f, 0.0f, 0.0f, 0.0f)

    // Top-left corners for the three icons. The draw lambda captures these locals, assigns them
    // and uses them to translate each painter.
    var leftOffset = 0f
    var leftY1Offset = 0f

    var centerOffset = 0f
    var centerY1Offset = 0f

    var rightOffset = 0f
    var rightY1Offset = 0f

    var noPadding = 1f
    // Vertical drop of the side circles and height of the bridge curves' bow, in dp. The draw
    // block converts it to pixels.
    val normalPadding = 16f
    val drawingPath = Path()
    // Bar height is one button diameter plus a sixteenth of the width
    val ratio = noPadding / (noPadding / bottomNavWidth + 0.0625f)
    // With a width of 1080 px the ratio is about 2.74, giving a height of about 395 px. The side
    // circles reach down to padding plus diameter, so they fit only while the padding in pixels is
    // at most a sixteenth of the width.
    val imageSize = Modifier
        .fillMaxWidth()
        .aspectRatio(
            ratio,
            matchHeightConstraintsFirst = false
        )

    // Remembered per selectPosition. Taps are tested left, middle, right and the first match wins;
    // a tap outside all three is ignored. The test uses the bounding squares, so a tap in a
    // square's corner outside the drawn circle still counts.
    val tapHandler = remember(selectPosition) {
        val block: suspend PointerInputScope.() -> Unit = {
            detectTapGestures(onTap = { offset ->
                when {
                    offset.containsOffset(recorderRect.value) -> {
                        selectPosition(0)
                    }

                    offset.containsOffset(hearingAidRect.value) -> {
                        selectPosition(1)
                    }

                    offset.containsOffset(settingsRect.value) -> {
                        selectPosition(2)
                    }
                }
            })
        }
        block
    }

    Box(modifier = modifier) {
        Canvas(
            modifier = imageSize.pointerInput(Unit, tapHandler)
        ) {
            // A redraw without recomposition reuses the path, so it starts empty each time.
            drawingPath.reset()
            // The middle circle touches the top, while the side circles sit lower by the padding
            // in pixels.
            val imageSize = Size(
                (this.size.width / bottomNavWidth),
                (this.size.width / bottomNavWidth)
            )
            // Converts dp to pixels and shadows the dp value: at density 2.75 the 16 becomes 44
            // px.
            val normalPadding = normalPadding * this.density
            val imageOffsetY = normalPadding
            val firstIco1 = Rect(
                offset = Offset(x = 0f, y = (imageOffsetY)),
                size = imageSize
            )
            // recorderRect holds the leftmost circle (x = 0). It is tapped as 0, drawn with the
            // microphone and highlighted for "screen_recorder". hearingAidRect holds the middle circle.
            recorderRect.value = firstIco1


            val secondIco1 = Rect(
                offset = Offset(
                    x = (this.center.x - (imageSize.width / 2f)), y = (0f)
                ),
                size = imageSize
            )
            hearingAidRect.value = secondIco1

            val thirdIco1 = Rect(
                offset = Offset(
                    x = (this.size.width - imageSize.width), y = (imageOffsetY)
                ),
                size = imageSize
            )
            settingsRect.value = thirdIco1

            // Icons are drawn at 1/1.4, about 71%, of the diameter: a 327 px circle gets a 234 px
            // icon.
            val widthIcons = (imageSize.width / 1.4).toFloat()
            val heightIcons = (imageSize.height / 1.4).toFloat()
            val centerIco1 = recorderRect.value

            val firstX = centerIco1.left + imageSize.width / 2
            val firstY = centerIco1.top + imageSize.height / 2

            // With y pointing down, 30° lies below and to the right of the left circle's centre
            // and 315° above and to the right. These two points are the ends of the gap the arc
            // leaves facing the middle button.
            val angle1 = imageSize.width / 2 * Math.cos(Math.toRadians(30.0)).toFloat()
            val angle2 = imageSize.width / 2 * Math.sin(Math.toRadians(30.0)).toFloat()

            val angle4 = imageSize.width / 2 * Math.cos(Math.toRadians(315.0)).toFloat()
            val angle5 = imageSize.width / 2 * Math.sin(Math.toRadians(315.0)).toFloat()


            firstIco.x1 = firstX + angle1
            firstIco.y1 = firstY + angle2
            firstIco.x2 = firstX + angle4
            firstIco.y2 = firstY + angle5
            leftOffset = firstX - (widthIcons / 2)
            leftY1Offset = firstY - (heightIcons / 2)
            drawingPath.moveTo(
                x = centerIco1.left,
                y = centerIco1.top
            )
            // Starts a new contour at 30° and sweeps 285° clockwise to 315°, leaving a 75° opening
            // on the right that the left bridge joins.
            drawingPath.arcTo(
                rect = centerIco1,
                startAngleDegrees = 30f,
                sweepAngleDegrees = 285f,
                forceMoveTo = true
            )


            val secondX = hearingAidRect.value.left + imageSize.width / 2
            val secondY = hearingAidRect.value.top + imageSize.height / 2
            // 50° and 130° lie on the lower half of the middle circle; 210° and 330° lie on its
            // upper half.
            val angleR1 = (imageSize.width / 2) * (cos(Math.toRadians(130.0))).toFloat()
            val angleR2 = (imageSize.width / 2) * (sin(Math.toRadians(130.0))).toFloat()

            val angleOne1 = (imageSize.width / 2) * (cos(Math.toRadians(50.0))).toFloat()
            val angleOne2 = (imageSize.width / 2) * (sin(Math.toRadians(50.0))).toFloat()
            val angleOne5 = (imageSize.width / 2) * (sin(Math.toRadians(330.0))).toFloat()
            secondIco.x1 = secondX + angleOne1
            secondIco.y1 = secondY + angleOne2
            secondIco.x2 = firstIco.x2
            secondIco.y2 = firstIco.y2


            drawingPath.moveTo(
                x = hearingAidRect.value.left,
                y = hearingAidRect.value.top
            )
            // Lower arc from 50° to 130°. The next arcTo adds the upper arc from 210° to 330°,
            // leaving gaps on both sides for the bridges.
            drawingPath.arcTo(
                rect = hearingAidRect.value,
                startAngleDegrees = 50f,
                sweepAngleDegrees = 80f,
                forceMoveTo = true
            )

            val angleL4 = (imageSize.width / 2) * (cos(Math.toRadians(210.0))).toFloat()
            val angleL5 = (imageSize.width / 2) * (sin(Math.toRadians(210.0))).toFloat()

            // These final values, 50° and 330°, are the middle circle's right-hand gap ends, used
            // by the right bridge and the centre polygon.
            secondIco.x1 = secondX + angleOne1
            secondIco.y1 = secondY + angleOne2
            secondIco.x2 = secondX + (imageSize.width / 2) * (cos(Math.toRadians(330.0))).toFloat()
            secondIco.y2 = secondY + angleOne5

            drawingPath.arcTo(
                rect = hearingAidRect.value,
                startAngleDegrees = 210f,
                sweepAngleDegrees = 120f,
                forceMoveTo = true
            )

            // The middle circle's left-hand gap ends: 130° below and 210° above.
            lastPoint.x1 = secondX + angleR1
            lastPoint.y1 = secondY + angleR2
            lastPoint.x2 = secondX + angleL4
            lastPoint.y2 = secondY + angleL5
            centerOffset = secondX - (widthIcons / 2)
            centerY1Offset = secondY - (heightIcons / 2)


            val thirdX = settingsRect.value.left + imageSize.width / 2
            val thirdY = settingsRect.value.top + imageSize.height / 2

            // Gap ends of the right circle: -135° (the same as 225°, upper left) and 150° (lower
            // left).
            val angleZero1 = (imageSize.width / 2) * (cos(Math.toRadians(-135.0))).toFloat()
            val angleZero2 = (imageSize.width / 2) * (sin(Math.toRadians(-135.0))).toFloat()

            val angleZero3 = (imageSize.width / 2) * (cos(Math.toRadians(150.0))).toFloat()
            val angleZero4 = (imageSize.width / 2) * (sin(Math.toRadians(150.0))).toFloat()

            thirdIco.x1 = thirdX + angleZero1
            thirdIco.y1 = thirdY + angleZero2
            thirdIco.x2 = thirdX + angleZero3
            thirdIco.y2 = thirdY + angleZero4


            drawingPath.moveTo(
                x = settingsRect.value.left,
                y = settingsRect.value.top
            )
            // The negative sweep runs counterclockwise from 150° through 0° to 225°, leaving a 75°
            // opening on the left facing the middle button.
            drawingPath.arcTo(
                rect = settingsRect.value,
                startAngleDegrees = 150f,
                sweepAngleDegrees = -285f,
                forceMoveTo = true
            )

            rightOffset = thirdX - (widthIcons / 2)
            rightY1Offset = thirdY - (heightIcons / 2)

            // Curved bridges joining the middle button to its two neighbours
            val centerOffsetPoint = Offset(firstIco.x1, firstIco.y1)
            val rightOffsetPoint = Offset(lastPoint.x1, lastPoint.y1)
            val rightOffsetPoint1 = Offset(lastPoint.x2, lastPoint.y2)
            val centerOffsetPoint1 = Offset(firstIco.x2, firstIco.y2)

            // Left bridge: the lower curve runs from the left circle's 30° point to the middle
            // circle's 130° point. A straight line then joins 130° to 210°, and the upper curve
            // returns to the left circle's 315° point.
            drawingPath.moveTo(
                centerOffsetPoint.x, centerOffsetPoint.y
            )
            drawLeftCurve(drawingPath, centerOffsetPoint, rightOffsetPoint, normalPadding)
            drawingPath.lineTo(rightOffsetPoint1.x, rightOffsetPoint1.y)
            drawRightCurve(drawingPath, rightOffsetPoint1, centerOffsetPoint1, normalPadding)

            val leftOffsetPoint = Offset(secondIco.x1, secondIco.y1)
            val rightOffsetPoint3 = Offset(thirdIco.x2, thirdIco.y2)

            val rightOffsetPoint2 = Offset(thirdIco.x1, thirdIco.y1)
            val leftOffsetPoint1 = Offset(secondIco.x2, secondIco.y2)
            // Right bridge, built the same way: from the right circle's 150° point to the middle's
            // 50° point, up to its 330° point, and back to the right circle's 225° point.
            drawingPath.moveTo(
                rightOffsetPoint3.x, rightOffsetPoint3.y
            )
            drawLeftCurve(drawingPath, rightOffsetPoint3, leftOffsetPoint, normalPadding)
            drawingPath.lineTo(leftOffsetPoint1.x, leftOffsetPoint1.y)
            drawRightCurve(drawingPath, leftOffsetPoint1, rightOffsetPoint2, normalPadding)



            // Quadrilateral through the middle circle's four gap ends, so the area between its two
            // arcs is filled as well.
            val centerOffsetPoint2 = Offset(lastPoint.x1, lastPoint.y1)
            val leftpoint = Offset(secondIco.x1, secondIco.y1)
            val leftpoint1 = Offset(secondIco.x2, secondIco.y2)

            val rightOffsetPoint5 = Offset(lastPoint.x2, lastPoint.y2)
            drawingPath.moveTo(
                centerOffsetPoint2.x, centerOffsetPoint2.y
            )
            drawingPath.lineTo(leftpoint.x, leftpoint.y)
            drawingPath.lineTo(leftpoint1.x, leftpoint1.y)
            drawingPath.lineTo(rightOffsetPoint5.x, rightOffsetPoint5.y)
            drawingPath.close()
            // drawPath fills by default, so each open contour is closed by a straight line before
            // it is filled.
            drawPath(drawingPath, color = AppColors.pathColor)


            val route = navBackStackEntry?.destination?.route
            val gradientColors = listOf(
                AppColors.gradientStart,
                AppColors.gradientEnd,
            )
            // With no start or end given, linearGradient spans the whole canvas, so the oval shows
            // only the part of the gradient under it.
            val gradient = Brush.linearGradient(
                colors = gradientColors
            )
            // These strings must match the navigation route. A null or unknown route draws no
            // highlight.
            val selectedRect: Rect? = when (route) {
                "screen_recorder" -> recorderRect.value
                "screen_hearing_aid" -> hearingAidRect.value
                "screen_settings" -> settingsRect.value
                else -> null
            }
            // The oval is inset by 7% of the button's size on each side: a 327 px button gets a
            // 281 px oval offset by about 23 px. It is drawn after the bar and before the icons,
            // so the icons stay on top.
            selectedRect?.let { rect ->
                val gradientOffsetSize = rect.width * 0.14f
                val gradientOffsetSizeHeight = rect.height * 0.14f
                drawOval(
                    brush = gradient,
                    topLeft = Offset(
                        x = rect.left + gradientOffsetSize / 2,
                        y = rect.top + gradientOffsetSizeHeight / 2
                    ),
                    size = Size(rect.width - gradientOffsetSize, rect.height - gradientOffsetSizeHeight),
                )
            }

            // Painters draw from the current origin, so each icon is translated to its corner,
            // drawn, and translated back. Without the reverse translate, the offsets would add up
            // for the next icon.
            this.drawContext.transform.translate(leftOffset, leftY1Offset)
            with(microphonePainter) {
                draw(Size(widthIcons, heightIcons))
            }
            this.drawContext.transform.translate(-leftOffset, -leftY1Offset)

            this.drawContext.transform.translate(centerOffset, centerY1Offset)
            with(hearingAidPainter) {
                draw(Size(widthIcons, heightIcons))
            }
            this.drawContext.transform.translate(-centerOffset, -centerY1Offset)

            this.drawContext.transform.translate(rightOffset, rightY1Offset)
            with(settingPainter) {
                draw(Size(widthIcons, heightIcons))
            }
            this.drawContext.transform.translate(-rightOffset, -rightY1Offset)

        }
    }
}

/**
 * Adds a cubic from the path's current point, which callers first move to centerOffsetPoint, to
 * rightOffsetPoint. The positive padding raises both control points above the end points, so the
 * lower edge of a bridge bows upward.
 */
fun drawLeftCurve(
    drawingPath: Path,
    centerOffsetPoint: Offset,
    rightOffsetPoint: Offset,
    normalPadding: Float
) {
    val (control1, control2) = controlPoints(
        s = centerOffsetPoint,
        e = rightOffsetPoint,
        h1 = 0.4f,
        np = normalPadding
    )
    drawingPath.cubicTo(
        control1.x,
        control1.y,
        control2.x,
        control2.y,
        rightOffsetPoint.x,
        rightOffsetPoint.y
    )
}

/**
 * Same as drawLeftCurve but with the padding negated, so the control points drop below the end
 * points and the bridge's upper edge bows downward. With h1 at 0.3, both controls sit 30% in from
 * their ends.
 */
fun drawRightCurve(
    drawingPath: Path,
    rightOffsetPoint1: Offset,
    centerOffsetPoint1: Offset,
    normalPadding: Float
) {
    val (control1, control2) = controlPoints(
        s = rightOffsetPoint1,
        e = centerOffsetPoint1,
        h1 = 0.3f,
        np = -normalPadding
    )
    drawingPath.cubicTo(
        control1.x,
        control1.y,
        control2.x,
        control2.y,
        centerOffsetPoint1.x,
        centerOffsetPoint1.y
    )
}

/**
 * Inclusive on every edge, so a point on a rect's border counts as inside. For an empty rect, only
 * its single corner point matches.
 */
fun Offset.containsOffset(
    rect: Rect
): Boolean {
    return x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom
}

/**
 * The first control always sits 30% of the way from s toward e horizontally; h1 sets how far the
 * second sits back from e. Both are shifted up by np. For example, s=(100,200), e=(200,150),
 * h1=0.4 and np=48 give controls (130,152) and (160,102).
 */
fun controlPoints(
    s: Offset,
    e: Offset,
    h1: Float,
    np: Float
): Pair<Offset, Offset> {
    val offsetH1 = 0.3f
    val control1 = Offset(s.x + (e.x - s.x) * offsetH1, s.y - np)
    val control2 = Offset(e.x - (e.x - s.x) * h1, e.y - np)
    return Pair(control1, control2)
}
