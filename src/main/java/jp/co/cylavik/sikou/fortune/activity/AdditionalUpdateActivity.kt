/*
 * Builds a screen for one selected content item and drives its appraisal and purchase flow.
 * onCreate shows the caption, price and sub-menu rows with release countdowns, fills in the last
 * saved profile, and wires the buttons. It also removes the contract views for items that are
 * free, already appraised, or viewed by monthly members. The appraisal buttons check the profile,
 * then call getResult to fetch and store results through chained callbacks. After that they either
 * open ResultActivity or start a purchase, whose callbacks open ResultActivity once it completes.
 * The progress bar's visibility acts as a busy flag, and iscontractButtonHided keeps the contract
 * views from being removed twice across onCreate and onResume.
 */
package jp.co.cylavik.sikou.fortune.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import java.util.Locale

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

/**
 * Reads and writes persisted state through realmManager and spm, and issues view ids through
 * idManager, all inherited from CustomActivity.
 */
class AdditionalUpdateActivity : CustomActivity() {

    // 契約ボタンを非表示にしたかどうか
    var iscontractButtonHided = false
    /**
     * Set from the selected data in onCreate, and used for the history lookup, every
     * saveSelectedData call and the purchase id.
     */
    lateinit var itemcd: String
    /**
     * Always Prefix.appCode here.
     */
    lateinit var appCode: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_additional_update)

        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        this.initialize(progressBar)

        // 選択された情報の選択
        val sdp = realmManager.selectedData
        val pds = realmManager.profile
        // itemcdはsdpから取得
        appCode = Prefix.appCode
        itemcd = sdp.itemcd
        var appraisalHistoryFound = false
        
        // Only the newest profile counts; with no profiles, appraisalHistoryFound stays false and
        // the item is treated as not yet appraised.
        if (pds.size > 0) {
            appraisalHistoryFound = realmManager.getAppraisalHistoryFound(appCode, itemcd, pds.last()!!.id)
        }
        val cip = realmManager.getContentsInfo(appCode, itemcd)

        // アトラクティヴィネス
        findViewById<TextView>(R.id.attractiviness).text = cip.caption

        // Prices are compared as strings, so only the exact value "0" marks a free item and skips
        // both price labels.
        if (cip.price != "0") {
            // 無料情報の表示だった場合、priceは0になる。その場合は表示しない(上記if文)
            // 定価と価格が異なる場合は矢印を表示する
            val priceArrow = then(cip.oldPrice != cip.price, "→") ?: ""

            // 価格.
            val price = makeText(this, "$priceArrow${cip.price}円", 18.0f, getColor(this, R.color.preResultTextColor), Point(wrapContent, wrapContent), 0, 0)
            // The price needs its id before the old price is laid out, because the old price is
            // anchored LEFT_OF it.
            price.id = idManager.newId
            val priceParams = price.layoutParams as RelativeLayout.LayoutParams
            priceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            // Price is pinned to the parent's right edge with a 50 px right margin.
            priceParams.setMargins(0, 0, 50, 0)


            // 定価.
            val oldPrice = makeText(this, "${cip.oldPrice}円", 18.0f, getColor(this, R.color.colorAccent), Point(wrapContent, wrapContent), 0, 0)
            oldPrice.id = idManager.newId
            val paint = oldPrice.paint
            // Strike-through is OR'd into the existing paint flags so the other flags stay set.
            paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG

            // The struck-out old price appears only on a discount. For example, oldPrice "1000"
            // and price "800" show "1000円" struck out, followed by "→800円". Equal prices show just
            // the price with no arrow.
            if (cip.price != cip.oldPrice) {
                val oldPriceParams = oldPrice.layoutParams as RelativeLayout.LayoutParams
                oldPriceParams.addRule(RelativeLayout.LEFT_OF, price.id)
                findViewById<RelativeLayout>(R.id.attractivinessRelativeLayout).addView(oldPrice, oldPriceParams)
            }

            // The price is added after the old price, which anchors to its id; RelativeLayout
            // resolves those rules at layout time, so the order of adding does not matter.
            findViewById<RelativeLayout>(R.id.attractivinessRelativeLayout).addView(price, priceParams)
        }

        // タイトル,価格部分の生成.
        val titleRelativeLayout = makeMenuTitle(spm, this, idManager, cip, Prefix.displaySize.x, true, appraisalHistoryFound, true, 0, 0) {
            // none
        }

        // The title block is built for the full display width and placed in the layout's title
        // container.
        findViewById<RelativeLayout>(R.id.titleRelativeLayout).addView(titleRelativeLayout)

        // 商品説明サブタイトル.
        val isMonthlyContracted = CommonMethods.isMonthlyContracted(spm)
        // プレ診断情報取得
        val preResultSubMenuDatas = realmManager.getPreResult(cip.itemcd)

        // サブメニュー全体.
        val subLinearLayout =
            LinearLayout(this, null)
        // Rows stack vertically in the order getPreResult returns them.
        subLinearLayout.orientation = LinearLayout.VERTICAL

        // *****************  サブタイトルと公開日のセット *****************
        val subMenuIconWidth = (Prefix.displaySize.x * 0.05).toInt()

        // index is used only to exempt the first row from the registration prompt.
        for ((index, preResultSubMenuParams) in preResultSubMenuDatas.withIndex()) {

            // ImageViewとTextViewを内包し、subLinearLayoutへ追加するRelativeLayout.
            val subRelativeLayout = RelativeLayout(this, null)
            val subRelativeLayoutParams =
                LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)

            // サブメニューアイコン.
            val imageView =
                ImageView(this, null)
            imageView.adjustViewBounds = true
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            imageView.setImageResource(R.drawable.top_additional_update_sub_menu_icon)
            imageView.id = idManager.newId
            val imageViewLayoutParams = RelativeLayout.LayoutParams(subMenuIconWidth, subMenuIconWidth)
            // The icon is a square 5% of the display width, with a start margin of the same size;
            // for a 1080 px wide display that is 54 px for both.
            imageViewLayoutParams.marginStart = subMenuIconWidth

            subRelativeLayout.addView(imageView, imageViewLayoutParams)

            // 公開日までの日数.
            val openedAtDifferenceDays = getSubMenuOpenedAtDifferenceDays(preResultSubMenuParams.openedAt)
            // デフォルト値の設定
            var docomoPendingTimeText = "${openedAtDifferenceDays}日後公開"
            // A future release date keeps "N日後公開". Once the date is reached, the text is cleared
            // and becomes the registration prompt only when contractDate is empty. The first row
            // and monthly members get no text at all. For example: 0 days, index 2, empty
            // contractDate and no membership gives the prompt.
            if (openedAtDifferenceDays <= 0) {
                // 設定値の初期化.
                docomoPendingTimeText = ""
                if (spm.contractDate == "") {
                    docomoPendingTimeText = "月額会員登録で閲覧可能"
                }
                if (index == 0 || isMonthlyContracted) {
                    docomoPendingTimeText = ""
                }
            }

            // サブメニューテキスト.
            val subMenuTextView = makeText(this, preResultSubMenuParams.subMenuTitle.replace("<br>", "\n"), 14.0f, Color.WHITE)
            val subMenuTextViewLayoutParams = RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
            // Order matters: both RIGHT_OF rules read beforeId (the icon's id) before the pending
            // text's id is issued, while BELOW reads it after.
            subMenuTextViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, idManager.beforeId)
            // The red pending text is skipped when the text is empty or the item has already been
            // appraised; the sub-menu title then sits directly beside the icon.
            if ("" != docomoPendingTimeText && !appraisalHistoryFound) {
                // サブメニュー保留期限テキスト.
                val docomoPendingTimeTextView = makeText(this, docomoPendingTimeText, 14.0f, Color.RED)
                val docomoPendingTimeTextViewLayoutParams = RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
                docomoPendingTimeTextViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, idManager.beforeId)
                docomoPendingTimeTextView.id = idManager.newId

                subRelativeLayout.addView(docomoPendingTimeTextView, docomoPendingTimeTextViewLayoutParams)
                subMenuTextViewLayoutParams.addRule(RelativeLayout.BELOW, idManager.beforeId)
            }

            subRelativeLayout.addView(subMenuTextView, subMenuTextViewLayoutParams)

            // Every row spans the full width and is as tall as its content.
            subLinearLayout.addView(subRelativeLayout, subRelativeLayoutParams)

        }// プレ診断のサブタイトル表示のループ

        // サブタイトルと公開日のセットするView.
        findViewById<LinearLayout>(R.id.additionalUpdateSubMenuBackgroundCenter).addView(subLinearLayout)


        // 保存されているプロファイル取得. With none saved yet, the fields stay empty and the
        // appraisal buttons ask for registration.
        if (pds.size > 0) {
            // The newest profile fills the input area, the same profile the appraisal buttons use.
            val pd = pds.last()!!

            // プロファイル入力エリア.
            findViewById<TextView>(R.id.lastNameKana).text = pd.lastNameKana
            findViewById<TextView>(R.id.firstNameKana).text = pd.firstNameKana
            // birthday must hold at least eight characters in year, month, day order; "19900215"
            // becomes "1990年02月15日". A shorter value makes substring throw.
            findViewById<TextView>(R.id.birthday).text = "${pd.birthday.substring(0, 4)}年${pd.birthday.substring(4, 6)}月${pd.birthday.substring(6, 8)}日"
            findViewById<TextView>(R.id.gender).text = pd.gender

            // When no target profile is entered, the target fields are set to blank.
            if (CommonMethods.isInputtedTargetProfile(pd)) {
                // 2人用の場合は追加で表示
                findViewById<TextView>(R.id.targetLastNameKana).text = pd.targetLastNameKana
                findViewById<TextView>(R.id.targetFirstNameKana).text = pd.targetFirstNameKana
                findViewById<TextView>(R.id.targetBirthday).text = "${pd.targetBirthday.substring(0, 4)}年${pd.targetBirthday.substring(4, 6)}月${pd.targetBirthday.substring(6, 8)}日"
                findViewById<TextView>(R.id.targetGender).text = pd.targetGender
            } else {
                // 相手のプロフィールが未入力の場合は空白を表示
                findViewById<TextView>(R.id.targetLastNameKana).text = ""
                findViewById<TextView>(R.id.targetFirstNameKana).text = ""
                findViewById<TextView>(R.id.targetBirthday).text = ""
                findViewById<TextView>(R.id.targetGender).text = ""
            }
        }

        // 購入処理クラス生成
        billingManager = BillingManager()
        // The success callback runs after a purchase completes. It records the appraisal for the
        // newest profile, opens ResultActivity and finishes this screen. The failure callback only
        // hides the progress bar, so the buttons work again.
        billingManager.initialize(this, {
            // 購入処理実行完了時の共通処理.
            val sdp = realmManager.selectedData
            val pd = realmManager.profile
            // selectedData and profile are read again here rather than captured, so they reflect
            // the state when the purchase ends.
            realmManager.saveAppraisalHistory(appCode, sdp.itemcd, pd.last()!!.id)
            progressBar.visibility = View.INVISIBLE
            presentNextActivity(this, Intent(this, ResultActivity::class.java), true, "right")
            finish()
        }, {
            // キャンセルまたはエラーの場合.
            progressBar.visibility = View.INVISIBLE

        })

        /**
         * メインアクション.
         */
        val touchAppraisalButtonAction: (beforeViewName: String) -> Unit = appraisalAction@{ beforeViewName ->
            if (pds.size == 0) {
                // With no profile, the user is sent to RegisterActivity. The caller's name is
                // saved with the suffix " - AdditionalUpdate" so the caller can be traced back
                // later.
                showAlertDialog(this, Prefix.preResultProfileNothingMainMessage, Prefix.preResultProfileNothingSubMessage, "OK") {
                    realmManager.saveSelectedData(appCode, itemcd, "$beforeViewName - AdditionalUpdate", -1)
                    presentNextActivity(this, Intent(this, RegisterActivity::class.java), false, "right")
                }
                return@appraisalAction
            } else if (!CommonMethods.isInputtedTargetProfile(pds.last()!!) && cip.person == "2") {
                showAlertDialog(this, Prefix.preResultProfileShortageMainMessage, Prefix.preResultProfileShortageSubMessage, "OK") {
                    realmManager.saveSelectedData(appCode, itemcd, "$beforeViewName - AdditionalUpdate", -1)
                    presentNextActivity(this, Intent(this, RegisterActivity::class.java), false, "right")
                }
                return@appraisalAction
            } // プロフィールのバリデーション

            // A visible progress bar means a request or purchase is still running, so repeated
            // taps are ignored until a callback hides it.
            if (progressBar.visibility == View.VISIBLE) {
                // ProgressBarが表示されている場合は処理しない.
                return@appraisalAction
            }

            progressBar.visibility = View.VISIBLE

            // The partial button passes "Partly + AdditionalUpdate", which takes this branch. This
            // branch never purchases and always opens ResultActivity without finishing this
            // screen.
            if (beforeViewName.contains("Partly")) {
                // 部分診断ボタン
                getResult(appCode, cip, pds.last()!!, {
                    progressBar.visibility = View.INVISIBLE
                    // The caller's name is saved so ResultActivity can tell a partial appraisal
                    // from a full one.
                    realmManager.saveSelectedData(appCode, itemcd, beforeViewName, -1)
                    presentNextActivity(this, Intent(this, ResultActivity::class.java), false, "right")
                }, {
                    connectionError(this) {
                        progressBar.visibility = View.INVISIBLE
                    }
                })
            } else {
                // 診断ボタン
                getResult(appCode, cip, pds.last()!!, {
                    // A purchase is needed only when the item is paid and has no recorded
                    // appraisal for the newest profile.
                    if (!appraisalHistoryFound && cip.price != "0") {
                        // 購入処理.
                        realmManager.saveSelectedData(appCode, itemcd, "PreResult", -1)
                        // The product id is itemcd in lowercase, so "ABC01" gives "abc01". A
                        // monthly member on a discounted item gets "member.abc01". The discount
                        // check converts both prices to integers, so they must be numeric here.
                        var purchaseId = itemcd.lowercase(Locale.getDefault())
                        if (cip.price.toInt() < cip.oldPrice.toInt() && CommonMethods.isMonthlyContracted(spm)) {
                            // 定価より値段が低い場合. -> 月額会員向け割引
                            purchaseId = "member.$purchaseId"
                        }
                        // The result data is already stored by getResult before the purchase
                        // starts, so the billing success callback only needs to record history and
                        // navigate.
                        billingManager.startPurchase(this@AdditionalUpdateActivity, purchaseId, false)
                        // The progress bar stays visible here. The billing callbacks hide it.
                        return@getResult
                    } else {
                        // 購入済みまたは無料の場合。
                        progressBar.visibility = View.INVISIBLE
                        // Recording history here marks free items as appraised once their result
                        // has been fetched.
                        realmManager.saveAppraisalHistory(appCode, itemcd, pds.last()!!.id)
                        presentNextActivity(this, Intent(this, ResultActivity::class.java), false, "right")
                    }
                }, {
                    connectionError(this) {
                        progressBar.visibility = View.INVISIBLE
                    }
                })
            }
        }// 診断loadAction

        // Opens InductionActivity without finishing this screen, so onResume runs again on return.
        findViewById<ImageButton>(R.id.contractButton).setOnClickListener {
            presentNextActivity(this, Intent(this, InductionActivity::class.java), false, "right")
        }

        // 項目別引き
        findViewById<ImageButton>(R.id.appraisalButton).setOnClickListener { touchAppraisalButtonAction("AdditionalUpdate") }

        // 部分
        findViewById<ImageButton>(R.id.partlyAppraisalButton).setOnClickListener { touchAppraisalButtonAction("Partly + AdditionalUpdate") }


        // プロフィール変更.
        findViewById<ImageButton>(R.id.preResultProfileChangeButton).setOnClickListener {
            // Unlike the alert paths, this saves the bare name "AdditionalUpdate" with 0 instead
            // of -1, and finishes this screen.
            realmManager.saveSelectedData(Prefix.appCode, itemcd, "AdditionalUpdate", 0)
            presentNextActivity(this, Intent(this, RegisterActivity::class.java), true, "right")
        }

        // 戻る.
        findViewById<Button>(R.id.backButton).setOnClickListener {
            // 遷移元の画面に戻る
            val sdp = realmManager.selectedData
            // Routing is by substring, so a saved value such as "MenuList - AdditionalUpdate"
            // still returns to MenuListActivity. Anything unmatched just finishes.
            when {
                sdp.beforeViewName.contains("MenuList") -> presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
                sdp.beforeViewName.contains("TopActivity") -> presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
                else -> finish()
            }
        }

        // トップへ戻る.
        findViewById<Button>(R.id.backTopButton).setOnClickListener {
             // Finishes this screen on the way to TopActivity.
             presentNextActivity(this, Intent(this, TopActivity::class.java), true, "right")
        }

        // 過去に購入済み、または無料情報の場合.
        if (appraisalHistoryFound || cip.price == "0") {
            // Purchased or free items need no purchase explanation or partial button. The contract
            // views are also removed here unless an earlier step already did so.
            findViewById<LinearLayout>(R.id.subRelativeLayout).removeView(findViewById(R.id.contractDescription2))
            findViewById<LinearLayout>(R.id.subRelativeLayout).removeView(findViewById(R.id.partlyAppraisalButton))
            if (iscontractButtonHided) {
                // 契約ボタンは非表示済み
            } else {
                // 契約ボタンを非表示にする
                findViewById<LinearLayout>(R.id.subRelativeLayout).removeView(findViewById(R.id.contractDescription1))
                findViewById<LinearLayout>(R.id.subRelativeLayout).removeView(findViewById<ImageButton>(R.id.contractButton))
                iscontractButtonHided = true
            }
        }

        // 月額会員の場合は契約ボタンを非表示にする
        if (isMonthlyContracted) {
            // Both checks can be true, and the flag stops removeView from running a second time
            // for the same views.
            if (iscontractButtonHided) {
                // 契約ボタンは非表示済み
            } else {
                findViewById<LinearLayout>(R.id.subRelativeLayout).removeView(findViewById(R.id.contractDescription1))
                findViewById<LinearLayout>(R.id.subRelativeLayout).removeView(findViewById<ImageButton>(R.id.contractButton))
                iscontractButtonHided = true
            }
        }

    }

    /**
     * 診断結果表示処理.
     *
     * @param appCode:アプリコード
     * @param cip:ContentsInfoParams
     * @param pd:ProfileParams
     * @param successAction:成功時の処理.
     * @param errorAction:失敗時の処理.
     */
    private fun getResult(
        appCode: String,
        cip: ContentsInfoParams,
        pd: ProfileParams,
        successAction: () -> Unit,
        errorAction: () -> Unit
    ) {
        // アンダースコア区切りから配列に変換
        val recommendMenuItemCds = cip.recommends.split("_")
        // サーバーにRequestを送る.

        // 自分の診断結果保存.
        CommonMethods.saveResult(realmManager, cip, pd.id, {
            // おすすめメニュー（1つ目）の診断結果を取得・保存.
            CommonMethods.saveResult(realmManager, realmManager.getContentsInfo(appCode, recommendMenuItemCds[0]), pd.id, {
                // おすすめメニュー（1つ目）のプレ診断情報を取得・保存.
                CommonMethods.savePreResult(realmManager, spm, appCode, recommendMenuItemCds[0], {
                    // Stores data in this order: the item's own result, the first recommendation's
                    // result, then its pre-result, then icon ad data. Each step starts only from
                    // the previous step's success, and a failure at any step calls errorAction and
                    // stops the chain.
                    CommonMethods.saveIconAdData(realmManager, {
                        // recommends is split on underscores, so "A01_B02" gives ["A01", "B02"].
                        // One-person menus use only the first entry; all other menus also fetch
                        // the second.
                        if (cip.person == "1") {
                            // 一人用メニューの場合は処理終了.
                            successAction()
                        } else {
                            // それ以外の場合は、おすすめメニュー（2つ目）の診断結果を取得・保存.
                            CommonMethods.saveResult(realmManager, realmManager.getContentsInfo(appCode, recommendMenuItemCds[1]), pd.id, {
                                // おすすめメニュー（2つ目）のプレ診断情報を取得・保存.
                                CommonMethods.savePreResult(realmManager, spm, appCode, recommendMenuItemCds[1], {
                                    // 処理終了.
                                    successAction()
                                }, {
                                    // Every failure branch goes to the same errorAction, so
                                    // callers cannot tell which step failed.
                                    errorAction()
                                })
                            }, {
                                errorAction()
                            })
                        }
                    }, {
                        errorAction()
                    })
                }, {
                    errorAction()
                })
            }, {
                errorAction()
            })
        }, {
            errorAction()
        })
    }

    /**
     * Back.
     *
     * @note 端末のbackボタンを押下時の処理.
     */
    override fun onBackPressed() {
        // The previous screen is chosen by the same substring routing as the back button.
        super.onBackPressed()
        val sdp = realmManager.selectedData
        when {
            sdp.beforeViewName.contains("MenuList") -> presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
            sdp.beforeViewName.contains("TopActivity") -> presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
            else -> finish()
        }
    }

    /**
     * Membership is checked again on every resume, so a contract made elsewhere removes the
     * contract views when the user returns.
     */
    override fun onResume() {
        super.onResume()

        // 画面復帰時にも月額契約状態をチェックする
        val isMonthlyContracted = CommonMethods.isMonthlyContracted(spm)

        // Views already removed in onCreate or an earlier resume are left alone.
        if (iscontractButtonHided) {
            // 契約ボタンは非表示済み
        } else {
            // 月額会員になっていれば契約ボタンを非表示にする
            if (isMonthlyContracted) {
                findViewById<LinearLayout>(R.id.subRelativeLayout).removeView(findViewById(R.id.contractDescription1))
                findViewById<LinearLayout>(R.id.subRelativeLayout).removeView(findViewById<ImageButton>(R.id.contractButton))
                iscontractButtonHided = true
            }
        }

    }
}
