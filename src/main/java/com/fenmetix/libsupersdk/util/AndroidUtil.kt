/*
 * Resolves a string resource by its name at runtime, looking it up in the app's own package.
 */
package com.fenmetix.libsupersdk.util

import android.content.Context

object AndroidUtil {
    /** @return the app's string resource of that name */
    fun getStringResource(context: Context, name: String): String =
        context.getString(context.resources.getIdentifier(name, "string", context.packageName))
}
