package util

import android.os.Build

object Util {
    /** The device's SDK level. */
    val version: Int = Build.VERSION.SDK_INT
}
