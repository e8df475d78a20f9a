/*
 * Writes debug log messages under one fixed tag, SuperSDK.
 */
package com.fenmetix.libsupersdk.util

import android.util.Log

object LogUtil {
    fun d(msg: String) {
        Log.d("SuperSDK", msg)
    }
}
