package com.garrevio.whitelabel.activities.startactivity

import android.content.Context
import android.content.res.Resources

/** The app's resources, for view models that must not hold a screen. */
class ResourceProvider(context: Context) {
    val resource: Resources = context.resources
}
