package com.cytazo.apps.clone.maker.dayar

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The start: Robolectric, as the host, creates the App and the launcher activity that the
 * manifest names, and this prints what the screen shows, hidden views (the closed drawer) marked.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [UnreadableCpuAbiShadow::class])
class MainScreenExample {

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("== ${launcher.simpleName} ==")
        print(activity.window.decorView, 0)
    }

    private fun print(view: View, depth: Int) {
        if (view.visibility == View.GONE) return
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }
        println("  ".repeat(depth) + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + (text?.let { " \"$it\"" } ?: "") +
            (if (view.visibility == View.INVISIBLE) " (hidden)" else ""))
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) print(view.getChildAt(i), depth + 1)
        }
    }
}
