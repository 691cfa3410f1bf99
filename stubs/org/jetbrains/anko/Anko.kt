// Stand-in for the Anko library (served by no registry): only the two helpers the app calls.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent

/** A dimension resource in pixels. */
fun Context.dimen(resource: Int): Int = resources.getDimensionPixelSize(resource)

/**
 * Takes no extras, unlike Anko's.
 */
inline fun <reified T : Activity> Context.startActivity() = startActivity(Intent(this, T::class.java))
