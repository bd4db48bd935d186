/*
 * Fills the form from the last saved profile and sets the birthday fields through the date picker.
 * On save it checks the entries before storing them as a new ProfileParams. Genders are kept as
 * the labels in genderNames, matched by position to the radio buttons in genderButtons. After
 * saving, the screen to return to is chosen from selectedData's beforeViewName and opened with
 * clearTop, and this form finishes.
 */
package jp.co.cylavik.sikou.fortune.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView
import java.util.Locale
import jp.co.cylavik.sikou.fortune.Prefix
import jp.co.cylavik.sikou.fortune.R
import jp.co.cylavik.sikou.fortune.commons.showAlertDialog
import jp.co.cylavik.sikou.fortune.dialogs.MyDatePicker
import jp.co.cylavik.sikou.fortune.model.realm.ProfileParams

/**
 * The profile form: the user's and the partner's names in kana, birthdays (picked with
 * MyDatePicker, kept as yyyyMMdd) and genders. A save adds a new profile and returns to the screen
 * that sent the user here.
 */
class RegisterActivity : CustomActivity() {
    /**
     * Position i here matches position i of each list in genderButtons. The second label belongs
     * to genderFemale and targetGenderFemale, so both must keep the same order.
     */
    private val genderNames = listOf("男性", "女性")
    private val genderButtons = mapOf(R.id.gender to listOf(R.id.genderMale, R.id.genderFemale),
        R.id.targetGender to listOf(R.id.targetGenderMale, R.id.targetGenderFemale))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        // initialize must run after setContentView, because the bar comes from this layout, and
        // before realmManager is read below.
        initialize(findViewById<ProgressBar>(R.id.progressBar))

        listOf(R.id.lastNameKana, R.id.firstNameKana, R.id.targetLastNameKana, R.id.targetFirstNameKana).forEach {
            // Only the kana fields get the length limit; the birthday fields are filled by the
            // picker.
            findViewById<EditText>(it).filters = arrayOf(InputFilter.LengthFilter(Prefix.inputEditTextLength))
        }
        listOf(R.id.birthday, R.id.targetBirthday).forEach { id ->
            findViewById<TextView>(id).setOnClickListener { showDatePicker(findViewById(id)) }
        }

        // 現在のプロフィールを表示
        realmManager.lastProfile?.let { profile ->
            val values = listOf(profile.lastNameKana, profile.firstNameKana, profile.birthday, profile.targetLastNameKana, profile.targetFirstNameKana, profile.targetBirthday)
            // The ids and values are zipped by position, so both lists must keep the same order.
            listOf(R.id.lastNameKana, R.id.firstNameKana, R.id.birthday, R.id.targetLastNameKana, R.id.targetFirstNameKana, R.id.targetBirthday)
                .zip(values).forEach { (id, value) -> findViewById<TextView>(id).text = value }
            // A stored gender that is not in genderNames gives indexOf -1, getOrNull then returns
            // null, and no button is checked.
            mapOf(R.id.gender to profile.gender, R.id.targetGender to profile.targetGender).forEach { (groupId, gender) ->
                genderButtons.getValue(groupId).getOrNull(genderNames.indexOf(gender))?.let { findViewById<RadioGroup>(groupId).check(it) }
            }
        }

        findViewById<Button>(R.id.saveButton).setOnClickListener { save() }
        findViewById<Button>(R.id.backButton).setOnClickListener { finish() }
    }

    private fun text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun gender(groupId: Int): String {
        // checkedRadioButtonId is -1 when nothing is checked, and indexOf does not find it. An
        // unchosen gender therefore becomes an empty string, which save treats as missing.
        val index = genderButtons.getValue(groupId).indexOf(findViewById<RadioGroup>(groupId).checkedRadioButtonId)
        return if (index < 0) "" else genderNames[index]
    }

    /** Shows MyDatePicker at the field's date (1990-01-01 when empty); 完了 writes the picked date into it. */
    private fun showDatePicker(field: TextView) {
        // The field must hold eight digits as yyyyMMdd, or nothing. Characters 0–4, 4–6 and 6–8
        // become the year, month and day; shorter text would make substring throw.
        val date = field.text.toString().ifEmpty { "19900101" }
        val picker = MyDatePicker()
        picker.arguments = Bundle().apply {
            putInt("year", date.substring(0, 4).toInt())
            putInt("month", date.substring(4, 6).toInt())
            putInt("day", date.substring(6, 8).toInt())
        }
        // Locale.US keeps the digits ASCII whatever the device locale; a month of 3 and a day of 7
        // are written as 03 and 07.
        picker.onPositiveListener = DialogInterface.OnClickListener { _, _ ->
            field.text = String.format(Locale.US, "%04d%02d%02d", picker.year, picker.month, picker.day)
        }
        picker.show(fragmentManager, "datePicker")
    }

    private fun save() {
        val me = listOf(text(R.id.lastNameKana), text(R.id.firstNameKana), text(R.id.birthday), gender(R.id.gender))
        val partner = listOf(text(R.id.targetLastNameKana), text(R.id.targetFirstNameKana), text(R.id.targetBirthday), gender(R.id.targetGender))
        // Every field of the user's own profile is required.
        if (me.any { it == "" }) {
            showAlertDialog(this, "未入力の項目があります。", "あなたのお名前・生年月日・性別をすべて入力してください。", "OK") {}
            return
        }
        // The partner's fields pass only when all are empty or all are filled. A partial entry,
        // such as a name without a birthday, is refused.
        if (partner.any { it == "" } && partner.any { it != "" }) {
            showAlertDialog(this, "お相手のプロフィールが不足しています。", "お相手の項目はすべて入力するか、すべて空欄にしてください。", "OK") {}
            return
        }
        realmManager.saveProfile(ProfileParams().apply {
            lastNameKana = me[0]
            firstNameKana = me[1]
            birthday = me[2]
            gender = me[3]
            targetLastNameKana = partner[0]
            targetFirstNameKana = partner[1]
            targetBirthday = partner[2]
            targetGender = partner[3]
        })
        // 遷移元の画面へ戻る
        val beforeViewName = realmManager.selectedData?.beforeViewName ?: ""
        // AdditionalUpdate is tested first. A name containing neither part, or no selected data at
        // all, returns to TopActivity.
        val next = when {
            beforeViewName.contains("AdditionalUpdate") -> AdditionalUpdateActivity::class.java
            beforeViewName.contains("PreResult") -> PreResultActivity::class.java
            else -> TopActivity::class.java
        }
        // clearTop closes this form and anything else stacked above an earlier instance of the
        // target. finish still closes this form when no such instance exists.
        presentNextActivity(this, Intent(this, next), true, "right")
        finish()
    }
}
