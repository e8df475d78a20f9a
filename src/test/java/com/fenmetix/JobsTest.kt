/*
 * Robolectric tests for a countdown helper and a permission helper, which drive the paused main
 * looper by hand so that ticks, dialogs and permission results happen on demand. The countdown
 * tests record each tick's remaining time and count finishes through a listener. They cover start,
 * cancel with and without reset, resuming from a new instance, and release. The permission tests
 * press dialog buttons, feed a system result back to the activity, and count the listener calls.
 */
package com.fenmetix

import android.Manifest.permission.READ_PHONE_STATE
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import com.fenmetix.libsupersdk.sdk.PermissionSelfUtil
import com.fenmetix.opensdk.phone.ui.CountTimeDownUtil
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CountTimeDownUtilTest {
    private val mTicks = ArrayList<Long>()
    private var mFinished = 0

    private fun util() = CountTimeDownUtil().apply {
        setOnCountDownListener(object : CountTimeDownUtil.OnCountDownListener {
            override fun onFinish() { mFinished++ }
            override fun onTick(leftTime: Long) { mTicks += leftTime }
        })
    }

    /**
     * Advances the main looper's clock by five seconds, which runs every callback a 4000 ms
     * countdown posts.
     */
    private fun runFiveSeconds() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

    private fun assertTicksDownThenFinishes(util: CountTimeDownUtil) {
        assertTrue(util.isCounting)
        runFiveSeconds()
        // The first tick must report 3 or 4 and the last at most 1, and each tick must be one less
        // than the one before it. For example, 4, 3, 2, 1 passes.
        assertTrue(mTicks[0] in 3L..4L && mTicks.last() <= 1)
        assertEquals((mTicks[0] downTo mTicks.last()).toList(), mTicks)
        assertEquals(1, mFinished)
    }

    @Test
    fun startTicksThenFinishes() = assertTicksDownThenFinishes(util().apply { start(4000) })

    @Test
    fun anotherInstanceResumesAfterCancelKeepingTime() {
        util().apply { start(4000); cancel(false) }
        // A fresh instance is expected to resume the paused count, so the remaining time must
        // outlive the instance that started it.
        assertTicksDownThenFinishes(util().apply { continueCount() })
    }

    @Test
    fun cancelWithResetStopsTicks() {
        val util = util().apply { start(4000); cancel(true) }
        assertFalse(util.isCounting)
        runFiveSeconds()
        // The sum is zero only if there were no ticks and no finish.
        assertEquals(0, mTicks.size + mFinished)
    }

    @Test
    fun continueAfterReleaseFinishesAtOnce() {
        util().start(4000)
        CountTimeDownUtil.release()
        val util = util()
        assertFalse(util.isCounting)
        util.continueCount()
        // After release, continuing is expected to give no tick and exactly one finish.
        assertEquals(listOf(0, 1), listOf(mTicks.size, mFinished))
    }
}

@RunWith(RobolectricTestRunner::class)
class PermissionSelfUtilTest {
    private val mActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private var mCalls = 0

    private fun request() = PermissionSelfUtil.requestPermission(mActivity) { mCalls++ }

    private fun press(button: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun explainsAsksSystemThenRunsListenerOnce() {
        request()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("OpenSDK reads the phone state", shadowOf(dialog).title)
        assertEquals("It identifies this device.", shadowOf(dialog).message)
        press(DialogInterface.BUTTON_POSITIVE)
        val asked = shadowOf(mActivity).nextStartedActivityForResult.intent
        val names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")
        assertArrayEquals(arrayOf(READ_PHONE_STATE), names)
        // A result of -1 marks the permission as denied, but the listener must still run once.
        val answer = Intent(asked).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(-1))
        shadowOf(mActivity).receiveResult(asked, Activity.RESULT_OK, answer)
        assertEquals(1, mCalls)
        request()
        assertEquals(2, mCalls)
        // The latest dialog is still the first one, so the second request showed no new dialog.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun refusedDialogRunsListenerWithoutSystemRequest() {
        request()
        press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(1, mCalls)
        // Cancelling must not start the system permission activity.
        assertNull(shadowOf(mActivity).nextStartedActivityForResult)
    }
}
