/*
 * Shows a preview page for one fortune item before its full result. The page holds a header with
 * prices, the menu title, the latest saved profile, numbered preview subtitles and the action
 * buttons, all read from realmManager. Both appraisal buttons go through one shared lambda. It
 * checks that the profile is complete, then getResult saves the item's result and its recommended
 * items. After that the flow either starts a purchase through BillingManager, whose success
 * callback records history and opens ResultActivity, or goes straight to ResultActivity. The
 * progress bar's visibility also serves as a busy flag, and onResume hides the contract prompts
 * once they no longer apply.
 */
package jp.co.cylavik.sikou.fortune.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import jp.co.cylavik.sikou.fortune.Prefix
import jp.co.cylavik.sikou.fortune.R
import jp.co.cylavik.sikou.fortune.commons.CommonMethods
import jp.co.cylavik.sikou.fortune.commons.getColor
import jp.co.cylavik.sikou.fortune.commons.showAlertDialog
import jp.co.cylavik.sikou.fortune.make.classes.makeMenuTitle
import jp.co.cylavik.sikou.fortune.make.classes.makeText
import jp.co.cylavik.sikou.fortune.model.BillingManager
import jp.co.cylavik.sikou.fortune.model.realm.ContentsInfoParams
import jp.co.cylavik.sikou.fortune.model.realm.ProfileParams
import jp.co.cylavik.sikou.fortune.model.realm.SelectedDataParams

class PreResultActivity: CustomActivity() {

    /**
     * Read once here; the click handlers and billing callback re-read selected data from
     * realmManager, because other screens may have saved a newer selection by then.
     */
    private lateinit var selectedDataParams: SelectedDataParams
    lateinit var contentsInfoParams: ContentsInfoParams
    lateinit var appCode: String
    lateinit var itemcd: String
    /**
     * Set once the contract views have been removed, so later onResume calls do not try to remove
     * them again; it is never reset.
     */
    var iscontractButtonHided = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pre_result)

        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        initialize(progressBar)

        selectedDataParams = realmManager.getSelectedData()

        val profileDatas = realmManager.getProfile()
        appCode = Prefix.appCode
        itemcd = selectedDataParams.itemcd
        // True only when a profile exists and appraisal history holds an entry for this appCode,
        // itemcd and the last profile's id; the last profile in the list is treated as the current
        // one throughout this activity. The value is captured once and not recomputed after a
        // purchase.
        val isPurchased = if (profileDatas.size > 0) { realmManager.getAppraisalHistoryFound(appCode, itemcd, profileDatas.last()!!.id) } else { false }
        contentsInfoParams = realmManager.getContentsInfo(appCode, itemcd)

        // 見出し
        val topRelativeLayout = findViewById<RelativeLayout>(R.id.attractivinessRelativeLayout)
        val topTextView = findViewById<TextView>(R.id.attractiviness)
        topTextView.text = contentsInfoParams.caption
        // Prices are compared as strings, and "0" marks free content, which shows no price line at
        // all.
        if (contentsInfoParams.price != "0") {
            var topSubTextString = ""
            // When the prices differ, the shown price is labelled as the member price and the
            // regular price goes above it: price "300", oldPrice "500" gives "通常価格 : 500円" with
            // "会員価格 : 300円" below, left edges aligned; equal prices give just "300円".
            if (contentsInfoParams.oldPrice != contentsInfoParams.price) {
                topSubTextString = "会員価格 : "
            }
            topSubTextString += contentsInfoParams.price + "円"
            val topSubText = makeText(this, topSubTextString, 18f, getColor(this, R.color.colorAccent), Point(wrapContent, wrapContent), 0, 0)
            topSubText.id = idManager.getNewId()
            val topSubTextLayoutParams = topSubText.layoutParams as RelativeLayout.LayoutParams
            topSubTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            topSubTextLayoutParams.setMargins(0, 0, 50, 0)
            // Always built, but only added to the layout when the two prices differ.
            var topSubText2 = makeText(this, "通常価格 : " + contentsInfoParams.oldPrice + "円", 18f, Color.WHITE, Point(wrapContent, wrapContent), 0, 0)
            topSubText2.id = idManager.getNewId()
            val paint = topSubText2.paint
            paint.isAntiAlias = true
            if (contentsInfoParams.price != contentsInfoParams.oldPrice) {
                val topSubText2LayoutParams = topSubText2.layoutParams as RelativeLayout.LayoutParams
                topSubText2LayoutParams.addRule(RelativeLayout.ALIGN_LEFT, topSubText.id)
                topRelativeLayout.addView(topSubText2, topSubText2LayoutParams)
                // This rule is added before topSubText itself is added, so the layout params
                // passed at the addView below already carry it.
                topSubTextLayoutParams.addRule(RelativeLayout.BELOW, topSubText2.id)
            }
            topRelativeLayout.addView(topSubText, topSubTextLayoutParams)
            val topTextViewLayoutParams = topTextView.layoutParams as RelativeLayout.LayoutParams
            // Pushes the caption below the price line so the two do not overlap.
            topTextViewLayoutParams.addRule(RelativeLayout.BELOW, topSubText.id)
        }

        val title = makeMenuTitle(spm, this, idManager, contentsInfoParams, Prefix.displaySize.x, true, isPurchased, true, 0, 0) { }
        findViewById<RelativeLayout>(R.id.titleRelativeLayout).addView(title)

        //詳細情報 (with no profile saved yet, the fields stay empty and the appraisal buttons ask
        // for registration)
        if (profileDatas.size > 0) {
            val profileParams = profileDatas.last()!!

            // 個人鑑定
            findViewById<TextView>(R.id.lastNameKana).text = profileParams.lastNameKana
            findViewById<TextView>(R.id.firstNameKana).text = profileParams.firstNameKana
            // Birthday is expected as eight digits, year then month then day, e.g. "19900512"
            // becomes "1990年05月12日"; a shorter string makes substring throw.
            findViewById<TextView>(R.id.birthday).text = profileParams.birthday.substring(0,4) + "年" + profileParams.birthday.substring(4,6) + "月" + profileParams.birthday.substring(6,8) + "日"
            findViewById<TextView>(R.id.gender).text = profileParams.gender

            // 相性鑑定
            if (CommonMethods.isInputtedTargetProfile(profileParams)) {
                findViewById<TextView>(R.id.targetLastNameKana).text = profileParams.targetLastNameKana
                findViewById<TextView>(R.id.targetFirstNameKana).text = profileParams.targetFirstNameKana
                findViewById<TextView>(R.id.targetBirthday).text = profileParams.targetBirthday.substring(0,4) + "年" + profileParams.targetBirthday.substring(4,6) + "月" + profileParams.targetBirthday.substring(6,8) + "日"
                findViewById<TextView>(R.id.targetGender).text = profileParams.targetGender
            } else {
                findViewById<TextView>(R.id.targetLastNameKana).text = ""
                findViewById<TextView>(R.id.targetFirstNameKana).text = ""
                findViewById<TextView>(R.id.targetBirthday).text = ""
                findViewById<TextView>(R.id.targetGender).text = ""
            }
        }



        //コンテンツ情報
        val preResultDatas = realmManager.getPreResult(itemcd)
        // Each preview row adds a number label and a title; the number is placed below
        // idManager.getBeforeId() and the title aligns its top to getBeforeId() after the number
        // has taken its new id, so the order of getNewId calls here decides the stacking.
        for (i in 0 until preResultDatas.size) {
            val preResultParams = preResultDatas[i]
            val subMenuTitleNumber = makeText(this, (i + 1).toString() + "." , 16f, getColor(this, R.color.preResultTextColor), Point(wrapContent, wrapContent), idManager.getBeforeId(), RelativeLayout.BELOW)
            subMenuTitleNumber.id = idManager.getNewId()
            findViewById<RelativeLayout>(R.id.subMenuTitleRelativeLayout).addView(subMenuTitleNumber)
            // "<br>" markers are stripped because each subtitle is shown in a single TextView.
            val subMenuTitle = makeText(this, preResultParams!!.subMenuTitle.replace("<br>", ""), 16f, getColor(this, R.color.preResultTextColor), Point(matchParent, wrapContent), idManager.getBeforeId(), RelativeLayout.ALIGN_TOP)
            subMenuTitle.id = idManager.getNewId()
            val subMenuTitleLayoutParams = subMenuTitle.layoutParams as RelativeLayout.LayoutParams
            subMenuTitleLayoutParams.addRule(RelativeLayout.RIGHT_OF, subMenuTitleNumber.id)
            findViewById<RelativeLayout>(R.id.subMenuTitleRelativeLayout).addView(subMenuTitle, subMenuTitleLayoutParams)
        }

        //ボタン設定
        billingManager = BillingManager()
        // The first callback runs after a purchase succeeds: it re-reads the selection saved just
        // before startPurchase, records appraisal history for the last profile, hides the progress
        // bar, opens ResultActivity and finishes this screen. The trailing callback only hides the
        // progress bar.
        billingManager.initialize(this,
                {
                    val nextSelectedDatas = realmManager.getSelectedData()
                    val nextProfileDatas = realmManager.getProfile()
                    realmManager.saveAppraisalHistory(appCode, nextSelectedDatas.itemcd, nextProfileDatas.last()!!.id)
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                    presentNextActivity(this, Intent(this, ResultActivity::class.java), true, "right")
                    finish()
                }) {
           findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
        }

        // beforeActivityName tells the result and register screens where the user came from; the
        // Partly button's name contains "Partly", which picks the branch below.
        val touchAppraisalButtonAction: (beforeActivityName: String) -> Unit = { beforeActivityName ->
            if (profileDatas.size == 0) {
                // With no profile, the selection is saved with " - PreResult" appended and the
                // user is sent to registration after the dialog.
                showAlertDialog(this, Prefix.preResultProfileNothingMainMessage, Prefix.preResultProfileNothingSubMessage, "OK") {
                    realmManager.saveSelectedData(appCode, itemcd, beforeActivityName + " - PreResult", -1)
                    presentNextActivity(this, Intent(this, RegisterActivity::class.java), false, "right")
                }
            } else {
                // Content whose person value is "2" needs a partner profile, so an incomplete one
                // also sends the user to registration.
                if (!CommonMethods.isInputtedTargetProfile(profileDatas.last()!!) && contentsInfoParams.person == "2") {
                    showAlertDialog(this, Prefix.preResultProfileShortageMainMessage, Prefix.preResultProfileShortageSubMessage, "OK") {
                        realmManager.saveSelectedData(appCode, itemcd, beforeActivityName + " - PreResult", -1)
                        presentNextActivity(this, Intent(this, RegisterActivity::class.java), false, "right")
                    }
                } else {
                    // A visible progress bar means a request is still running, so repeated taps
                    // are ignored until a callback hides it again.
                    if (findViewById<ProgressBar>(R.id.progressBar).visibility != View.VISIBLE) {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                        // The partial path never purchases and saves no appraisal history; it just
                        // stores the selection and shows the result.
                        if (beforeActivityName.contains("Partly")) {
                            getResult(appCode, contentsInfoParams, profileDatas.last()!!, {
                                findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                                realmManager.saveSelectedData(appCode, itemcd, beforeActivityName, -1)
                                presentNextActivity(this, Intent(this, ResultActivity::class.java), false, "right")
                            }) {
                                connectionError(this) {
                                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                                }
                            }
                        } else {
                            getResult(appCode, contentsInfoParams, profileDatas.last()!!, {
                                // Paid content not yet bought goes to purchase. Example: itemcd
                                // "ABC01", price "300", oldPrice "500" and a monthly contract give
                                // "member.abc01"; without the contract it stays "abc01". parseInt
                                // throws on non-numeric prices.
                                if (!isPurchased && contentsInfoParams.price != "0") {
                                    val isMonthlyContracted = CommonMethods.isMonthlyContracted(spm)
                                    var itemCode = itemcd.toLowerCase()
                                    if (Integer.parseInt(contentsInfoParams.price) < Integer.parseInt(contentsInfoParams.oldPrice) && isMonthlyContracted) {
                                        itemCode = "member." + itemCode
                                    }

                                    // Saved before startPurchase because the billing success
                                    // callback reads the selection back from realm; the progress
                                    // bar stays visible until a billing callback hides it.
                                    realmManager.saveSelectedData(appCode, itemcd, beforeActivityName, -1)
                                    billingManager.startPurchase(this, itemCode, false)

                                } else {
                                    // Free or already-bought content records history again and
                                    // opens the result directly.
                                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                                    realmManager.saveSelectedData(appCode, itemcd, beforeActivityName, -1)
                                    realmManager.saveAppraisalHistory(appCode, itemcd, profileDatas.last()!!.id)
                                    presentNextActivity(this, Intent(this, ResultActivity::class.java), false, "right")
                                }
                            }) {
                                connectionError(this) {
                                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                                }
                            }
                        }
                    }
                }
            }
        }

        findViewById<ImageButton>(R.id.preResultAppraisalButton).setOnClickListener {
            val beforeActivityName = realmManager.getSelectedData().beforeViewName + "PreResult"
            touchAppraisalButtonAction(beforeActivityName)
        }

        findViewById<ImageButton>(R.id.preResultAppraisalPartlyButton).setOnClickListener {
            val beforeActivityName = realmManager.getSelectedData().beforeViewName + "Partly + PreResult"
            touchAppraisalButtonAction(beforeActivityName)
        }

        // Saves the selection with 0 as the last argument, where the appraisal paths pass -1, and
        // then opens registration so the profile can be edited.
        findViewById<ImageButton>(R.id.preResultProfileChangeButton).setOnClickListener {
            val currentSelectedData = realmManager.getSelectedData()
            realmManager.saveSelectedData(Prefix.appCode, itemcd, currentSelectedData.beforeViewName + "PreResult", 0)
            presentNextActivity(this, Intent(this, RegisterActivity::class.java), false, "right")
        }

        findViewById<ImageButton>(R.id.contractButton).setOnClickListener {
            presentNextActivity(this, Intent(this, InductionActivity::class.java), false, "right")
        }

        // Navigates back by matching substrings of the saved beforeViewName; names matching
        // neither simply finish this screen.
        findViewById<Button>(R.id.backButton).setOnClickListener { _ ->
            val currentSelectedData = realmManager.getSelectedData()
            if (currentSelectedData.beforeViewName.contains("MenuList")) {
                presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
            } else if (currentSelectedData.beforeViewName.contains("TopActivity")){
                presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")

            } else {
                finish()
            }

        }
        findViewById<Button>(R.id.backTopButton).setOnClickListener {
            presentNextActivity(this, Intent(this, TopActivity::class.java), true, "right")
        }

        // The partial button only makes sense for unbought paid content, so it is removed
        // otherwise.
        if (isPurchased || contentsInfoParams.price == "0") {
            findViewById<RelativeLayout>(R.id.preResultAppraisalPartlyButtonRelativeLayout).removeView(findViewById(R.id.preResultAppraisalPartlyButton))
        }

    }

    /**
     * super.onBackPressed() runs first, and the same routing as the back button then starts
     * MenuListActivity or TopActivity, or finishes.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val currentSelectedData = realmManager.getSelectedData()
        if (currentSelectedData.beforeViewName.contains("MenuList")){
            presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
        }  else if (currentSelectedData.beforeViewName.contains("TopActivity")){
            presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")

        } else {
            finish()
        }
    }

    /**
     * Runs on every resume, including a return from InductionActivity, so a contract made there
     * hides the contract prompt without recreating the screen.
     */
    override fun onResume() {
        super.onResume()
        val isMonthlyContracted = CommonMethods.isMonthlyContracted(spm)
        if (!iscontractButtonHided && isMonthlyContracted) {
            findViewById<LinearLayout>(R.id.subRelativeLayout).removeView(findViewById(R.id.contractDescription1))
            findViewById<LinearLayout>(R.id.subRelativeLayout).removeView(findViewById(R.id.contractButton))
            iscontractButtonHided = true
        }
        // With no discount (price equals oldPrice), a contract brings no benefit on this item, so
        // the prompt is hidden as well.
        if (!iscontractButtonHided && contentsInfoParams.price == contentsInfoParams.oldPrice) {
            findViewById<LinearLayout>(R.id.subRelativeLayout).removeView(findViewById(R.id.contractDescription1))
            findViewById<LinearLayout>(R.id.subRelativeLayout).removeView(findViewById(R.id.contractButton))
            iscontractButtonHided = true
        }
        // The second description is hidden for content flagged "special" and for free content;
        // this check is not guarded by iscontractButtonHided.
        if (contentsInfoParams.flags.contains("special") || contentsInfoParams.price == "0") {
            // 特殊
            findViewById<LinearLayout>(R.id.subRelativeLayout).removeView(findViewById(R.id.contractDescription2))
        }
    }

    /**
     * Saves data in a strict chain of nested callbacks: the item's own result, the first
     * recommended item's result and preview, icon ad data, and then, for content whose person
     * value is not "1", the second recommended item's result and preview. Each step starts only
     * after the previous one succeeds, and any failure calls errorAction and stops the chain.
     */
    private fun getResult(appCode: String,
                    contentsInfoParams: ContentsInfoParams,
                    profileParams: ProfileParams,
                    successAction: () -> Unit,
                    errorAction: () -> Unit) {

        // Recommendations are item codes joined by "_", e.g. "A01_B02" gives A01 and B02; at least
        // one entry is needed, and two when person is not "1".
        val recommends = contentsInfoParams.recommends.split("_")

        CommonMethods.saveResult(realmManager, contentsInfoParams, profileParams.id, {
            CommonMethods.saveResult(realmManager, realmManager.getContentsInfo(appCode, recommends[0]), profileParams.id, { // 一つ目のおすすめ鑑定
                CommonMethods.savePreResult(realmManager, spm, appCode, recommends[0], {
                    CommonMethods.saveIconAdData(realmManager, {
                        // Content with person "1" uses only the first recommendation, so success
                        // is reported right after the icon ad data is saved.
                        if (contentsInfoParams.person == "1") {
                            successAction()
                        } else {
                            CommonMethods.saveResult(realmManager, realmManager.getContentsInfo(appCode, recommends[1]), profileParams.id, { // 二つ目のおすすめ鑑定
                                CommonMethods.savePreResult(realmManager, spm, appCode, recommends[1], {
                                    successAction()
                                }, errorAction)
                            }, errorAction)
                        }
                    }, errorAction)
                }, errorAction)
            }, errorAction)
        }, errorAction)
    }

}
