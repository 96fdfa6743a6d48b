package layout

/** The window's layout. */
data class LayoutInfo(val width: Int, val height: Int)
