/*
 * Drives RegisterActivity under Robolectric through its form checks and its date picker. Each test
 * fills fields directly or through fill and presses save. It then reads the saved profile from the
 * activity's realmManager and the next screen from nextScreen. The selection stored with
 * saveSelectedData before saving decides where a successful save goes. The picker is driven by
 * touch events on its rows and read from the middle row of each column.
 */
package jp.co.cylavik.sikou.fortune.activity

import android.app.AlertDialog
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import jp.co.cylavik.sikou.fortune.R
import jp.co.cylavik.sikou.fortune.ServerRule
import jp.co.cylavik.sikou.fortune.nextScreen
import jp.co.cylavik.sikou.fortune.open
import jp.co.cylavik.sikou.fortune.openDialog
import jp.co.cylavik.sikou.fortune.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {
    @get:Rule
    val serverRule = ServerRule()

    /**
     * Sends a down and an up at one point and one instant, the shape of a tap, straight to the
     * view rather than through performClick.
     */
    private fun touch(dialog: AlertDialog, id: Int) {
        val view = dialog.findViewById<View>(id)
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    /** The picker's middle row: year, month, day. */
    private fun picked(dialog: AlertDialog) = listOf(R.id.year2, R.id.month2, R.id.day2).map { dialog.findViewById<TextView>(it).text.toString() }

    /**
     * Fills every field the form requires but no partner; the birthday is written as yyyyMMdd
     * text, bypassing the picker.
     */
    private fun fill(activity: RegisterActivity) {
        activity.findViewById<EditText>(R.id.lastNameKana).setText("ヤマダ")
        activity.findViewById<EditText>(R.id.firstNameKana).setText("ハナコ")
        activity.findViewById<TextView>(R.id.birthday).text = "19900115"
        activity.findViewById<View>(R.id.genderFemale).performClick()
    }

    @Test
    fun registrationSavesAProfileAndReturnsByBeforeViewName() {
        val activity = open(RegisterActivity::class.java)
        // The selection's third value picks the next screen: "activity.TopActivityPreResult" leads
        // to PreResultActivity here, and "AdditionalUpdate" leads to AdditionalUpdateActivity
        // below.
        activity.realmManager.saveSelectedData("SHK", "love001", "activity.TopActivityPreResult", 0)
        fill(activity)
        activity.findViewById<View>(R.id.saveButton).performClick()
        val profile = activity.realmManager.lastProfile!!
        // targetFullName is empty because fill leaves the partner fields blank.
        assertEquals(listOf("ヤマダ", "ハナコ", "19900115", "女性", ""), listOf(profile.lastNameKana, profile.firstNameKana, profile.birthday, profile.gender, profile.targetFullName))
        assertEquals(".activity.PreResultActivity", nextScreen(activity))

        val again = open(RegisterActivity::class.java)
        // The new screen opens filled from the last profile.
        assertEquals("ヤマダ", again.findViewById<EditText>(R.id.lastNameKana).text.toString())
        again.realmManager.saveSelectedData("SHK", "hot001", "AdditionalUpdate", 0)
        again.findViewById<View>(R.id.saveButton).performClick()
        // Saving unchanged fields still adds a second profile rather than updating the first.
        assertEquals(2, again.realmManager.profile.size)
        assertEquals(".activity.AdditionalUpdateActivity", nextScreen(again))
    }

    @Test
    fun aMissingFieldOrHalfAPartnerSavesNothing() {
        val activity = open(RegisterActivity::class.java)
        fill(activity)
        activity.findViewById<EditText>(R.id.firstNameKana).setText("")
        activity.findViewById<View>(R.id.saveButton).performClick()
        assertEquals("未入力の項目があります。", org.robolectric.Shadows.shadowOf(openDialog() as AlertDialog).title)
        openDialog()!!.dismiss()
        fill(activity)
        // Only the partner's last name is given, which the check treats as half a partner.
        activity.findViewById<EditText>(R.id.targetLastNameKana).setText("サトウ")
        activity.findViewById<View>(R.id.saveButton).performClick()
        assertEquals("お相手のプロフィールが不足しています。", org.robolectric.Shadows.shadowOf(openDialog() as AlertDialog).title)
        // Neither attempt stored a profile or left for another screen.
        assertNull(activity.realmManager.lastProfile)
        assertNull(nextScreen(activity))
    }

    @Test
    fun datePickerStepsWrapsAndKeepsTheDayInTheMonth() {
        val activity = open(RegisterActivity::class.java)
        // Starts on the last day of a 31-day month, in the year that the forward year step wraps
        // from.
        activity.findViewById<TextView>(R.id.birthday).text = "20300131"
        activity.findViewById<View>(R.id.birthday).performClick()
        settle()
        val dialog = openDialog() as AlertDialog
        assertEquals(listOf("2030", "1", "31"), picked(dialog))
        touch(dialog, R.id.year3)
        // Stepping the year forward from 2030 wraps to 1930, so the picker's years run from 1930
        // to 2030.
        assertEquals("1930", picked(dialog)[0])
        touch(dialog, R.id.year1)
        touch(dialog, R.id.year1)
        // Stepping back from 1930 wraps to 2030, and the second step gives 2029.
        assertEquals("2029", picked(dialog)[0])
        touch(dialog, R.id.month3)
        // February 2029 is not a leap year and has 28 days, so day 31 is cut to 28.
        assertEquals(listOf("2029", "2", "28"), picked(dialog))
        touch(dialog, R.id.year1)
        touch(dialog, R.id.month1)
        touch(dialog, R.id.day3)
        touch(dialog, R.id.month3)
        // Trace: the year goes from 2029 to 2028, the month from February to January, the day from
        // 28 to 29, and the month back to February; 2028 is a leap year, so 29 stays.
        assertEquals(listOf("2028", "2", "29"), picked(dialog))
        touch(dialog, R.id.month1)
        touch(dialog, R.id.month1)
        // Stepping back from January wraps to December without changing the year, as the saved
        // 20281229 confirms.
        assertEquals("12", picked(dialog)[1])
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        // The positive button writes the picked date back as yyyyMMdd.
        assertEquals("20281229", activity.findViewById<TextView>(R.id.birthday).text.toString())
    }
}
