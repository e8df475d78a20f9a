/*
 * Reads the app's display label from its application info through the package manager.
 */
package com.fenmetix.library.permission.utils

import android.content.Context

object PermissionUtils {
    /** @return the app's label */
    fun getAppName(context: Context) = context.applicationInfo.loadLabel(context.packageManager).toString()
}
