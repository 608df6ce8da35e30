/*
 * Builds a Resources from another instance's assets, display metrics and configuration, and sends
 * both getColor overloads through one override.
 */
package com.garlevio.darmoresidence

import android.content.res.Resources
import android.graphics.Color
import android.os.Build

// Resources wrapper that reports the "light_blue_600" color as red.
class Res(original: Resources) : Resources(original.assets, original.displayMetrics, original.configuration) {
    /**
     * Passes a null theme, so the name check below also covers callers of the unthemed form.
     */
    override fun getColor(id: Int): Int {
        return getColor(id, null)
    }

    override fun getColor(id: Int, theme: Theme?): Int {
        // Matches on the entry name rather than the id; getResourceEntryName throws
        // NotFoundException for an unknown id.
        return if (getResourceEntryName(id) == "light_blue_600") {
            Color.RED
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.getColor(id, theme)
        } else {
            super.getColor(id)
        }
    }
}
