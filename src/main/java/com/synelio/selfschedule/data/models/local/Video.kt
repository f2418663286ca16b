/*
 * A video link tagged with its language. Each language has a display label and a drawable icon.
 */
package com.synelio.selfschedule.data.models.local

import androidx.annotation.DrawableRes
import com.synelio.selfschedule.R

class Video(val link: String, val type: Type) {
    enum class Type(val label: String, @DrawableRes val drawable: Int) {
        English("English", R.drawable.ic_video_english),
        Spanish("Español", R.drawable.ic_video_spanish)
    }
}
