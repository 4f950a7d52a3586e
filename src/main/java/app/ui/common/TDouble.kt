package app.ui.common

/** Four coordinates of one bottom-bar icon, as the drawing computes them. */
class TDouble(var p1: Float, var p2: Float, var p3: Float, var p4: Float)
