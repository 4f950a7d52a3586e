package app.ui.common

/** Four coordinates of one bottom-bar icon, as the drawing computes them. */
class PointPair(var x1: Float, var y1: Float, var x2: Float, var y2: Float)
