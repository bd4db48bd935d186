/*
 * Launches the app's start screen inside a Robolectric run, then turns each line of standard input
 * into a tap, typed text, back press, wait or printout, and lets the app settle after each one.
 * DeviceSession keeps its own back stack of ActivityControllers. start pushes the screens the app
 * asks for, settleScreens drains the started intents and drops finishing screens, and each command
 * acts on the top screen or on the open dialog. Device.main runs DeviceSession through JUnitCore
 * so that the session gets Robolectric's Android environment, and the process exits when standard
 * input ends.
 */
package jp.co.cylavik.sikou.fortune

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

/**
 * The start: runs the app in Robolectric, its host here, the way a phone would, against the
 * fortune server's stand-in on this machine. It reads commands from standard input, one a line
 * (show, tap ID, tap "text", touch ID, type ID text, dialog "button", back, wait MS, shot FILE.png).
 */
object Device {
    @JvmStatic
    fun main(args: Array<String>) {
        // Set before JUnitCore starts, so the Robolectric runner already sees it when it loads.
        System.setProperty("robolectric.usePreinstrumentedJars", "false")
        val result = JUnitCore.runClasses(DeviceSession::class.java)
        result.failures.forEach { println(it.trace) }
        // Exits with status 0 only when run finished without a failure. A failing command alone
        // does not fail the run, because run catches it.
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeviceSession {
    /**
     * Read through a getter each time, since the application exists only inside the Robolectric
     * run.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The screens still alive, from the bottom up; the last entry is the screen on top.
     */
    private val stack = ArrayList<ActivityController<out Activity>>()
    /**
     * Throws when stack is empty, so it is used only while a screen remains.
     */
    private val top get() = stack.last().get()

    @Test
    fun run() {
        // The rule's before and after are called by hand here, so the server lives exactly as long
        // as this one session.
        val server = ServerRule()
        server.before()
        try {
            // The launch intent of the app's own package; !! ends the run at once if the app
            // declares none.
            start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
            settleScreens()
            // Blocks on standard input until it closes. Once the app has closed, further lines are
            // still read but ignored.
            System.`in`.bufferedReader().forEachLine { line ->
                if (line.isNotBlank() && stack.isNotEmpty()) {
                    println("> " + line.trim())
                    // A failing command is printed and skipped, so one bad line does not end the
                    // session.
                    try {
                        command(line.trim())
                    } catch (e: Exception) {
                        println("error: $e")
                    }
                    // Runs after every command, including failed ones, so that taps which start or
                    // finish screens take effect before the next line is read.
                    settleScreens()
                }
            }
        } finally {
            server.after()
        }
    }

    /** Starts the intent's screen, as Android does; an intent for another app is only reported. */
    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent) {
        val component = intent.component
        if (component == null) {
            println("(sent to another app: " + intent.action + " " + (intent.data ?: "") + ")")
            return
        }
        val activityClass = Class.forName(component.className, true, javaClass.classLoader) as Class<Activity>
        // With FLAG_ACTIVITY_CLEAR_TOP, the last screen of the same class and every screen above
        // it are destroyed before the new screen is built. If no screen matches, index is -1 and
        // nothing is closed.
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) {
            val index = stack.indexOfLast { it.get().javaClass == activityClass }
            while (index >= 0 && stack.size > index) close(stack.removeAt(stack.lastIndex), stack.size == index)
        }
        val below = stack.lastOrNull()
        // The order follows Android's: the screen below pauses, setup creates and resumes the new
        // screen, and only then does the screen below stop.
        below?.pause()
        stack.add(Robolectric.buildActivity(activityClass, intent).setup())
        below?.stop()
    }

    private fun close(controller: ActivityController<out Activity>, wasTop: Boolean) {
        // A screen that was on top is still resumed, so it is paused and stopped before destroy; a
        // screen below it is already stopped.
        if (wasTop) controller.pause().stop()
        controller.destroy()
    }

    /** Runs the main looper until nothing is due (ServerRule's settle), then applies screen changes. */
    private fun settleScreens() {
        do {
            // Settling can start or finish screens, and each change can post more work, so the
            // loop repeats until a round changes nothing.
            settle()
            var changed = false
            while (true) {
                // nextStartedActivity takes intents off Robolectric's queue one at a time, and
                // break ends this inner loop when the queue is empty.
                start(shadowOf(app).nextStartedActivity ?: break)
                changed = true
            }
            // filter makes a copy first, so removing entries from stack inside this loop is
            // allowed.
            for (controller in stack.filter { it.get().isFinishing }) {
                val wasTop = controller == stack.last()
                stack.remove(controller)
                close(controller, wasTop)
                // The screen that is now exposed is restarted and resumed, as happens when the
                // user returns from the screen above.
                if (wasTop) stack.lastOrNull()?.restart()?.resume()
                changed = true
            }
        } while (changed && stack.isNotEmpty())
        if (stack.isEmpty()) println("(the app has closed)")
    }

    /**
     * The open dialog's window comes first, so lookups find views in a dialog before the views of
     * the screen behind it.
     */
    private fun roots(): List<View> = listOfNotNull(openDialog()?.window?.decorView, top.window.decorView)

    /**
     * Views with alpha 0 also count as hidden, so faded-out views are neither listed nor tapped.
     */
    private fun shown(view: View): Boolean = view.visibility == View.VISIBLE && view.alpha > 0f

    /** The id's name, for the app's own ids (0x7f...) only. */
    private fun idName(view: View): String? = if (view.id ushr 24 == 0x7f) app.resources.getResourceEntryName(view.id) else null

    /**
     * A hidden view hides its whole subtree, including children that are themselves VISIBLE.
     */
    private fun views(view: View): List<View> = if (!shown(view)) emptyList() else
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /**
     * Views without text give "". Line breaks become spaces, so a multi-line label fits on one
     * output line and can be matched by one quoted string.
     */
    private fun text(view: View) = (view as? TextView)?.text?.toString()?.replace("\n", " ") ?: ""

    private fun find(target: String): View {
        val all = roots().flatMap { views(it) }
        // An unquoted target is an id name: "tap saveButton" looks for the view whose resource
        // entry name is saveButton.
        if (!target.startsWith("\"")) {
            return all.firstOrNull { idName(it) == target } ?: throw IllegalArgumentException("no view $target")
        }
        val wanted = target.trim('"')
        // An exact text match wins over a partial one. With the texts "Save" and "Save all",
        // "Save" picks the first view, while "all" falls back to the substring match.
        var view: View? = all.firstOrNull { text(it) == wanted } ?: all.firstOrNull { text(it).contains(wanted) }
        // The text often sits on a label inside a clickable row, so the search climbs the parents
        // until it finds one that is clickable.
        while (view != null && !view.isClickable) view = view.parent as? View
        return view ?: throw IllegalArgumentException("nothing clickable holds $target")
    }

    private fun command(line: String) {
        // The first word is the command. For "type nameField abc", word is "type" and rest is
        // "nameField abc"; a line with no space gives an empty rest.
        val word = line.substringBefore(" ")
        val rest = line.substringAfter(" ", "")
        when (word) {
            "show" -> show()
            "tap" -> find(rest).performClick()
            "touch" -> find(rest).let { view ->
                val now = SystemClock.uptimeMillis()
                // DOWN and then UP at the view's centre, both stamped with the same time, go
                // through dispatchTouchEvent. Touch listeners therefore run, which performClick
                // would skip.
                listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
                    view.dispatchTouchEvent(MotionEvent.obtain(now, now, it, view.width / 2f, view.height / 2f, 0))
                }
            }
            "type" -> (find(rest.substringBefore(" ")) as EditText).setText(rest.substringAfter(" ", ""))
            "dialog" -> (openDialog() ?: throw IllegalStateException("no dialog is open")).window!!.decorView.let { decor ->
                views(decor).first { it is TextView && it.isClickable && text(it) == rest.trim('"') }.performClick()
            }
            "back" -> top.onBackPressed()
            "wait" -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(rest.toLong()))
            "shot" -> shot(File(rest))
            else -> println("unknown command: $word")
        }
    }

    private fun show() {
        println("screen: " + top.javaClass.simpleName)
        // Reversed so that the screen is printed before the dialog on top of it.
        roots().reversed().forEach { root ->
            if (root != top.window.decorView) {
                println("dialog:")
                (openDialog() as? AlertDialog)?.let { println("  title: " + shadowOf(it).title) }
            }
            views(root).forEach { view ->
                val name = idName(view)
                val text = text(view)
                // Only views with an app id name or some text are printed, in the form:
                // #saveButton Button "Save".
                if (name != null || text != "") println("  " + listOfNotNull(name?.let { "#$it" }, view.javaClass.simpleName, text.takeIf { it != "" }?.let { "\"$it\"" }).joinToString(" "))
            }
        }
    }

    private fun shot(file: File) {
        val decor = top.window.decorView
        // The bitmap has the size of the screen's window, so a dialog larger than the screen is
        // clipped.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        // The dialog is drawn over the screen and centred: a 280×200 dialog on a 320×480 screen is
        // shifted by 20 and 140.
        openDialog()?.window?.decorView?.let { dialogDecor ->
            canvas.translate((decor.width - dialogDecor.width) / 2f, (decor.height - dialogDecor.height) / 2f)
            dialogDecor.draw(canvas)
        }
        // PNG is lossless, so the quality value 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("(saved " + file.path + ")")
    }
}
