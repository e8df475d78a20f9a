/*
 * Builds a permission request that first shows a non-cancelable explanation dialog, then asks the
 * system through a headless fragment, and finally reports which permissions are granted and which
 * are denied. Callers chain permission and explain before calling request. Permissions flagged as
 * ignored in a private preferences file are left out of the dialog and the system request. They
 * are still reported by their actual grant state.
 */
package com.fenmetix.library.permission

import android.app.Activity
import android.app.AlertDialog
import android.app.Fragment
import android.content.Context.MODE_PRIVATE
import android.content.pm.PackageManager.PERMISSION_GRANTED

/** A permission request behind an explanation dialog. */
class PermissionHandle {

    companion object {
        private const val IGNORED = "permission_ignored"

        fun prepare() = PermissionHandle()

        /** Marks permissions as not to be asked for again. */
        fun ignorePermissionRequest(activity: Activity, permissions: Array<String>) {
            // Each permission is stored as a true flag in the same preferences file that request
            // reads, so later requests skip it.
            val editor = activity.getSharedPreferences(IGNORED, MODE_PRIVATE).edit()
            permissions.forEach { editor.putBoolean(it, true) }
            editor.apply()
        }
    }

    /** Calls back once the system has answered. */
    class ResultFragment : Fragment() {
        var mOnResult = {}

        override fun onRequestPermissionsResult(code: Int, permissions: Array<String>, results: IntArray) {
            // The fragment removes itself before calling back, so each system request adds and
            // drops exactly one fragment.
            fragmentManager.beginTransaction().remove(this).commit()
            mOnResult()
        }
    }

    private var mPermissions = emptyArray<String>()
    private var mTitle = ""
    private var mContent = ""

    fun permission(permissions: Array<String>) = apply { mPermissions = permissions }

    fun explain(title: String, content: String) = apply {
        mTitle = title
        mContent = content
    }

    /** Calls back at once if nothing is left to ask, else once the user or the system answers. */
    fun request(activity: Activity, callback: (Boolean, List<String>, List<String>) -> Unit) {
        // The permissions are rechecked when the dialog or the system answers, so the lists show
        // the state at that moment and cover every configured permission, asked or not.
        val finish = {
            val (granted, denied) = mPermissions.partition { activity.checkSelfPermission(it) == PERMISSION_GRANTED }
            callback(denied.isEmpty(), granted, denied)
        }
        val ignored = activity.getSharedPreferences(IGNORED, MODE_PRIVATE)
        val ask = mPermissions.filter { activity.checkSelfPermission(it) != PERMISSION_GRANTED && !ignored.getBoolean(it, false) }
        // With nothing left to ask, no dialog appears and the callback runs before request
        // returns.
        if (ask.isEmpty()) return finish()
        AlertDialog.Builder(activity).setTitle(mTitle).setMessage(mContent).setCancelable(false)
            .setNegativeButton(android.R.string.cancel) { _, _ -> finish() }
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val fragment = ResultFragment()
                fragment.mOnResult = finish
                // commitNow attaches the fragment at once, so the next line can call
                // requestPermissions on it.
                activity.fragmentManager.beginTransaction().add(fragment, null).commitNow()
                fragment.requestPermissions(ask.toTypedArray(), 1)
            }.show()
    }
}
