/*
 * Checks the refusal path: without UnreadableCpuAbiShadow the CPU ABI reads normally, MainActivity
 * shows the no_support_title alert, and its positive button finishes the activity.
 */
package com.cytazo.apps.clone.maker.dayar

import android.content.DialogInterface
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** On a device whose CPU ABI can be read, the main screen says so and closes. */
@RunWith(RobolectricTestRunner::class)
class UnsupportedDeviceTest {

    @Test
    fun unsupportedDialogFinishesActivityWhenDismissed() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.no_support_title), shadowOf(dialog).title.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idles the main looper so work queued by the click runs before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
