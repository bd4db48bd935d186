/*
 * Runs the subscription sign-up screen, where six contract images all start the same monthly
 * purchase through BillingManager. The progress bar also serves as a busy flag. The billing
 * manager is created and given its success and error callbacks before any button can start a
 * purchase. On success, the current Tokyo calendar date is stored as the contract date and the
 * screen closes; on error, only the busy state is cleared.
 */
package jp.co.cylavik.sikou.fortune.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import jp.co.cylavik.sikou.fortune.R
import jp.co.cylavik.sikou.fortune.model.BillingManager
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class InductionActivity : CustomActivity() {

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_induction)
        initialize(findViewById<ProgressBar>(R.id.progressBar))
        billingManager = BillingManager()

        // Calendar.MONTH is zero-based, so a March day (index 2) becomes "03". The time part is
        // fixed at noon with a +09:00 offset, so only the Tokyo calendar day varies between stored
        // values.
        val billingSuccessAction: () -> Unit = {
            val todayCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
            todayCalendar.time = Date()

            val progress = findViewById<ProgressBar>(R.id.progressBar)
            progress.visibility = View.INVISIBLE
            spm.contractDate = String.format("%04d", todayCalendar[Calendar.YEAR]) + "-" + String.format("%02d", todayCalendar[Calendar.MONTH] + 1) + "-" + String.format("%02d", todayCalendar[Calendar.DATE]) + " 12:00:00.000+09:00"
            finish()
        }

        // Hiding the bar lets the contract buttons respond again after a failed purchase.
        val error: () -> Unit = {
            val progress = findViewById<ProgressBar>(R.id.progressBar)
            progress.visibility = View.INVISIBLE
        }

        billingManager.initialize(this, billingSuccessAction, error)

        @SuppressLint("DefaultLocale") val touchContractButton: () -> Unit = {
            val progress = findViewById<ProgressBar>(R.id.progressBar)
            if (progress.visibility == View.INVISIBLE) {
                progress.visibility = View.VISIBLE
                billingManager.startPurchase(this, "jp.co.cylavik.sikou.fortune.monthly".toLowerCase(), true)
            }
        }

        //戻るボタンの挙動
        findViewById<Button>(R.id.topBarBackButton).setOnClickListener{
            finish()
        }
        findViewById<ImageView>(R.id.contractButton1).setOnClickListener {
            touchContractButton()
        }
        findViewById<ImageView>(R.id.contractButton2).setOnClickListener {
            touchContractButton()
        }
        findViewById<ImageView>(R.id.contractButton3).setOnClickListener {
            touchContractButton()
        }
        findViewById<ImageView>(R.id.contractButton4).setOnClickListener {
            touchContractButton()
        }
        findViewById<ImageView>(R.id.contractButton5).setOnClickListener {
            touchContractButton()
        }
        findViewById<ImageView>(R.id.contractButton6).setOnClickListener {
            touchContractButton()
        }
    }
}
