package com.ixrizo.office.Adminsoftexpoit

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command, not a test (`mvn test` leaves it out, and it asserts nothing):
 * launches the manifest's launcher activity in Robolectric, the app's host here, prints what its
 * screen shows and saves a picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The launcher is looked up from the manifest, so changing the launcher changes what
        // starts here.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        // Runs posted work so the screen shows what it loaded before it is printed.
        shadowOf(Looper.getMainLooper()).idle()

        println("Screen: ${activityClass.simpleName}")
        show(activity.window.decorView)

        val root = activity.window.decorView
        // The picture takes the size the decor view was laid out to.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: target/start.png")
    }

    private fun show(view: View) {
        // Hidden views are skipped together with everything inside them.
        if (view.visibility != View.VISIBLE) return
        // EditText is checked before TextView because it is one. An empty field prints its hint
        // instead.
        when (view) {
            is EditText -> println("  [${view.text.ifEmpty { view.hint }}] (${view.javaClass.simpleName})")
            is TextView -> if (view.text.isNotEmpty()) println("  ${view.text} (${view.javaClass.simpleName})")
            is ViewGroup -> for (i in 0 until view.childCount) show(view.getChildAt(i))
        }
    }
}
