/*
 * Builds the fortune-reading result screen from locally stored Realm data. The selected item code
 * and profile decide which header, profile blocks and motif images stay in the layout. Sub-menus,
 * recommendations, an icon ad and an optional web ad are then added below. Billing is set up with
 * callbacks before any sub-menu can start a purchase, and a successful purchase records the
 * reading in history and reopens this screen. The stored selection is shared state between
 * screens: taps save it before navigating, and the back handlers read its beforeViewName to choose
 * where to return. The spinner's visibility doubles as a lock against repeated taps.
 */
package jp.co.cylavik.sikou.fortune.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import io.realm.RealmResults

import jp.co.cylavik.sikou.fortune.Prefix
import jp.co.cylavik.sikou.fortune.R
import jp.co.cylavik.sikou.fortune.commons.CommonMethods
import jp.co.cylavik.sikou.fortune.make.classes.calculationWebViewFitIncreaseWidth
import jp.co.cylavik.sikou.fortune.make.classes.loadImage
import jp.co.cylavik.sikou.fortune.make.classes.makeIconAd
import jp.co.cylavik.sikou.fortune.make.classes.makeMenuTitle
import jp.co.cylavik.sikou.fortune.make.classes.makeSubMenu
import jp.co.cylavik.sikou.fortune.model.realm.AppraisalHistoryParams
import jp.co.cylavik.sikou.fortune.model.realm.ContentsInfoParams
import jp.co.cylavik.sikou.fortune.model.realm.PreResultParams
import jp.co.cylavik.sikou.fortune.model.realm.ProfileParams
import jp.co.cylavik.sikou.fortune.model.realm.ResultImageParams
import jp.co.cylavik.sikou.fortune.model.realm.ResultSubMenuParams
import jp.co.cylavik.sikou.fortune.model.realm.SelectedDataParams

class ResultActivity : CustomActivity() {
    /**
     * Read once in onCreate for layout decisions. The click and billing callbacks instead call
     * getSelectedData again, because a tap rewrites the stored selection before they run.
     */
    private lateinit var selectedDataParams: SelectedDataParams

    // 起動時に呼び出される関数
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)

        // プログレスバー(グルグル)の初期化
        val progressBar: ProgressBar = findViewById(R.id.progressBar)
        // Hands the spinner to the base class. It is later shown on taps and hidden again by the
        // billing and pre-result callbacks.
        initialize(progressBar)

        // 選択データ(選択された項目コード等)を取得
        selectedDataParams = getRealmManager().getSelectedData()
        val itemcd: String = selectedDataParams.itemcd
        val appCode = selectedDataParams.appCode

        // A trial view is one reached from a screen whose name contains "Partly". The flag is
        // passed to each sub-menu and suppresses the recommendation previews below. It also keeps
        // the web-ad path open even for priced items.
        val isTrial: Boolean = selectedDataParams.beforeViewName.contains("Partly")

        // コンテンツ情報(アプリコード :SHK、 項目コード :sik001など)を取得
        val contentsInfoParams: ContentsInfoParams = getRealmManager().getContentsInfo(appCode, selectedDataParams.itemcd)

        // メニュータイトル(「タイトル」など)のインスタンスを作成
        val menuTitle: RelativeLayout = makeMenuTitle(getSpm(), this, getIdManager(), contentsInfoParams, Prefix.displaySize.x, true, true, true, 0, 0, {})

        // メニュータイトルを表示
        val titleRelativeLayout: RelativeLayout = findViewById(R.id.titleRelativeLayout)
        titleRelativeLayout.addView(menuTitle)

        // 現在のプロファイル情報を選択
        var profileParams: ProfileParams = getRealmManager().getLastProfile()

        // 選択したプロファイル(主に、履歴から選択された場合用)があれば、そのプロファイルを判定対象とする
        if (selectedDataParams.selectedAppraisalHistoryIndexNumber > -1) {
            val appraisalHistoryParams: AppraisalHistoryParams = getRealmManager().getAppraisalHistory(selectedDataParams.selectedAppraisalHistoryIndexNumber)
            profileParams = getRealmManager().getProfile(appraisalHistoryParams.profileId)!!
        }

        // プロファイルを表示(自分) : 姓(カナ)
        val lastNameKanaLabel: TextView = findViewById(R.id.lastNameKana)
        lastNameKanaLabel.text = profileParams.lastNameKana

        // プロファイルを表示(自分) : 名(カナ)
        val firstNameKanaLabel: TextView = findViewById(R.id.firstNameKana)
        firstNameKanaLabel.text = profileParams.firstNameKana

        // プロファイルを表示(自分) : 生年月日
        val birthdayLabel: TextView = findViewById(R.id.birthday)
        // The birthday is expected as at least eight digits in year-month-day order; for example
        // "19900315" becomes "1990年03月15日". A shorter string makes substring throw.
        birthdayLabel.text = profileParams.birthday.substring(0,4) + "年" + profileParams.birthday.substring(4, 6) + "月" + profileParams.birthday.substring(6, 8) + "日"

        // プロファイルを表示(自分) : 性別
        val genderLabel: TextView = findViewById(R.id.gender)
        genderLabel.text = profileParams.gender

        // 相手のプロファイル情報が存在すれば、表示する
        if (CommonMethods.isInputtedTargetProfile(profileParams)) {
            val targetLastNameKanalabel: TextView = findViewById(R.id.targetLastNameKana)
            targetLastNameKanalabel.text = profileParams.targetLastNameKana

            val targetFirstNameKanalabel: TextView = findViewById(R.id.targetFirstNameKana)
            targetFirstNameKanalabel.text = profileParams.targetFirstNameKana

            val targetBirthdayLabel: TextView = findViewById(R.id.targetBirthday)
            targetBirthdayLabel.text = profileParams.targetBirthday.substring(0,4) + "年" + profileParams.targetBirthday.substring(4, 6) + "月" + profileParams.targetBirthday.substring(6, 8) + "日"

            val targetGenderLabel: TextView = findViewById(R.id.targetGender)
            targetGenderLabel.text = profileParams.targetGender
        }

        // 項目コードから、鑑定結果画像情報(メイン画像、サブ画像)を取得
        val resultImageDatas: RealmResults<ResultImageParams> = getRealmManager().getResultImage(itemcd)

        // 総合
        if (contentsInfoParams.itemcd == Prefix.dailyFortuneItemcd) {
            findViewById<RelativeLayout>(R.id.profileMeRelativeLayout).removeView(findViewById<LinearLayout>(R.id.profileMeLinearLayout))
            findViewById<RelativeLayout>(R.id.profileTargetRelativeLayout).removeView(findViewById<LinearLayout>(R.id.profileTargetLinearLayout))

        // マイモチーフ
        } else if (contentsInfoParams.itemcd == Prefix.basicFortuneItemcd1) {
            // 画像(Title)
            val imageView: ImageView = findViewById(R.id.motif_title_1)
            // Only the first image is used, placed in the self-side slot. The partner profile
            // block is removed, so the screen shows the user alone.
            loadImage(this, imageView, resultImageDatas[0]!!.url)
            findViewById<ImageView>(R.id.motif1_1).visibility = View.GONE
            findViewById<LinearLayout>(R.id.myMotifLinearLayout).removeView(findViewById<ImageView>(R.id.motif_title_2))
            findViewById<ImageView>(R.id.motif1_2).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.profileTargetRelativeLayout).removeView(findViewById<LinearLayout>(R.id.profileTargetLinearLayout))

        // 相性
        } else if (contentsInfoParams.itemcd == Prefix.basicFortuneItemcd2) {
            val resultSubmenuParams = getRealmManager().getResultSubMenu(contentsInfoParams.itemcd).first()
            resultSubmenuParams!!.cardId
            // 画像(Title)
            val imageView: ImageView = findViewById(R.id.motif_title_3)
            // Here the single image goes to the partner-side slot 3, and the self profile block is
            // removed instead.
            loadImage(this, imageView, resultImageDatas[0]!!.url)
            findViewById<ImageView>(R.id.motif2_1).visibility = View.GONE
            findViewById<LinearLayout>(R.id.youMotifLinearLayout).removeView(findViewById<ImageView>(R.id.motif_title_4))
            findViewById<ImageView>(R.id.motif2_2).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.profileMeRelativeLayout).removeView(findViewById<LinearLayout>(R.id.profileMeLinearLayout))

        // 今日
        } else if (contentsInfoParams.itemcd == "free004") {
            val params = getRealmManager().getResultSubMenu(contentsInfoParams.itemcd).first()
            // 画像(Title)
            val imageView: ImageView = findViewById(R.id.motif_title_1)
            loadImage(this, imageView, resultImageDatas[0]!!.url)
            findViewById<ImageView>(R.id.motif1_1).visibility = View.GONE
            findViewById<LinearLayout>(R.id.myMotifLinearLayout).removeView(findViewById<ImageView>(R.id.motif_title_2))
            findViewById<ImageView>(R.id.motif1_2).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.profileTargetRelativeLayout).removeView(findViewById<LinearLayout>(R.id.profileTargetLinearLayout))

        // 未来
        } else if (contentsInfoParams.itemcd == "free005") {
            val resultSubmenuParams = getRealmManager().getResultSubMenu(contentsInfoParams.itemcd).first()
            resultSubmenuParams!!.cardId
            // 画像(Title)
            val imageView: ImageView = findViewById(R.id.motif_title_3)
            // Keeps only slot 3 and removes both motif titles on the self side, while leaving both
            // profile blocks in place.
            loadImage(this, imageView, resultImageDatas[0]!!.url)
            findViewById<LinearLayout>(R.id.myMotifLinearLayout).removeView(findViewById<ImageView>(R.id.motif_title_1))
            findViewById<ImageView>(R.id.motif1_1).visibility = View.GONE
            findViewById<LinearLayout>(R.id.myMotifLinearLayout).removeView(findViewById<ImageView>(R.id.motif_title_2))
            findViewById<ImageView>(R.id.motif1_2).visibility = View.GONE
            findViewById<ImageView>(R.id.motif2_1).visibility = View.GONE
            findViewById<LinearLayout>(R.id.youMotifLinearLayout).removeView(findViewById<ImageView>(R.id.motif_title_4))
            findViewById<ImageView>(R.id.motif2_2).visibility = View.GONE

        // シーアンドスルー系
        } else if (Prefix.seeThroughRecommendItemcd.contains(contentsInfoParams.itemcd)) {
            // 画像(Title)
            var imageView: ImageView = findViewById(R.id.motif_title_1)
            // See-through items need two image rows: index 0 fills the self slot and index 1 the
            // partner slot.
            loadImage(this, imageView, resultImageDatas[0]!!.url)
            imageView = findViewById(R.id.motif_title_3)
            loadImage(this, imageView, resultImageDatas[1]!!.url)
            findViewById<LinearLayout>(R.id.myMotifLinearLayout).removeView(findViewById<ImageView>(R.id.motif_title_2))
            findViewById<ImageView>(R.id.motif1_1).visibility = View.GONE
            findViewById<ImageView>(R.id.motif1_2).visibility = View.GONE
            findViewById<LinearLayout>(R.id.youMotifLinearLayout).removeView(findViewById<ImageView>(R.id.motif_title_4))
            findViewById<ImageView>(R.id.motif2_1).visibility = View.GONE
            findViewById<ImageView>(R.id.motif2_2).visibility = View.GONE

        // タロット系
        } else if (Prefix.tarotRecommendItemcds.contains(contentsInfoParams.itemcd)) {
            // Tarot items load no image here. Slot 3 and motif2_1 are left visible, and the
            // partner profile block is removed.
            findViewById<LinearLayout>(R.id.myMotifLinearLayout).removeView(findViewById<ImageView>(R.id.motif_title_1))
            findViewById<ImageView>(R.id.motif1_1).visibility = View.GONE
            findViewById<LinearLayout>(R.id.myMotifLinearLayout).removeView(findViewById<ImageView>(R.id.motif_title_2))
            findViewById<ImageView>(R.id.motif1_2).visibility = View.GONE
            findViewById<LinearLayout>(R.id.youMotifLinearLayout).removeView(findViewById<ImageView>(R.id.motif_title_4))
            findViewById<ImageView>(R.id.motif2_2).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.profileTargetRelativeLayout).removeView(findViewById<LinearLayout>(R.id.profileTargetLinearLayout))

        // 1人選択
        } else if (contentsInfoParams.person == "1") {
            // 画像(Title)
            val imageView: ImageView = findViewById(R.id.motif_title_1)
            // One-person items show one image and drop the partner profile block.
            loadImage(this, imageView, resultImageDatas[0]!!.url)
            findViewById<ImageView>(R.id.motif1_1).visibility = View.GONE
            findViewById<LinearLayout>(R.id.myMotifLinearLayout).removeView(findViewById<ImageView>(R.id.motif_title_2))
            findViewById<ImageView>(R.id.motif1_2).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.profileTargetRelativeLayout).removeView(findViewById<LinearLayout>(R.id.profileTargetLinearLayout))

        // 2人選択
        } else {
            // 画像(Title)
            var imageView: ImageView = findViewById(R.id.motif_title_1)
            // The fallback for two-person items loads both images like the see-through branch, but
            // keeps both profile blocks.
            loadImage(this, imageView, resultImageDatas[0]!!.url)
            imageView = findViewById(R.id.motif_title_3)
            loadImage(this, imageView, resultImageDatas[1]!!.url)
            findViewById<ImageView>(R.id.motif1_1).visibility = View.GONE
            findViewById<ImageView>(R.id.motif1_2).visibility = View.GONE
            findViewById<LinearLayout>(R.id.myMotifLinearLayout).removeView(findViewById<ImageView>(R.id.motif_title_2))
            findViewById<ImageView>(R.id.motif2_1).visibility = View.GONE
            findViewById<LinearLayout>(R.id.youMotifLinearLayout).removeView(findViewById<ImageView>(R.id.motif_title_4))
            findViewById<ImageView>(R.id.motif2_2).visibility = View.GONE

        }

        // アプリ内課金の初期化
        val onSuccess = {
            // プログレスバー(グルグル)を非表示
            val progressBar: ProgressBar = findViewById(R.id.progressBar)
            progressBar.visibility = View.INVISIBLE

            // 選択データ(選択された項目コード等)を取得。
            val sdp = getRealmManager().getSelectedData()
            // 現在のプロファイル情報を選択
            val pd = getRealmManager().getProfile()

            // 選択アプリ/項目コードごとの鑑定結果の閲覧を記録
            getRealmManager().saveAppraisalHistory("SHK", sdp.itemcd, pd.last()!!.id)

            // 次画面(鑑定結果画面)へ遷移
            presentNextActivity(this, Intent(this, ResultActivity::class.java), true, "right")

            // 現在の画面を完結
            finish()
        }
        // On failure only the spinner is hidden, leaving the screen unchanged so the user can tap
        // again.
        val onFailure = {
            // プログレスバー(グルグル)を非表示
            val progressBar: ProgressBar = findViewById(R.id.progressBar)
            progressBar.visibility = View.INVISIBLE
        }
        // The success callback re-reads the selection saved by the sub-menu tap and records a
        // history entry for app "SHK" under the newest profile. It then reopens this activity and
        // finishes the current one. Setup runs here, before any sub-menu tap can call
        // startPurchase.
        getBillingManager().initialize(this, onSuccess, onFailure)

        // Monthly membership affects both the locked-row labels and the purchase ID chosen on tap.
        val isMonthlyContracted = CommonMethods.isMonthlyContracted(getSpm())

        // 追加鑑定メニュー判定
        val isAdditionalUpdateMenu = contentsInfoParams.flags.contains("hot")

        // 既に鑑定済みか判定
        val isPurchased = getRealmManager().getAppraisalHistoryFound("SHK", contentsInfoParams.itemcd, profileParams.id)

        // 項目コードから、(旧)プレ鑑定結果を取得
        val preResultDatas: RealmResults<PreResultParams> = getRealmManager().getPreResult(itemcd)

        // 選択した数秘の各アイテム(総合メニューの項目コードID、先頭4キーワード)ごとの、サブメニュー情報(説明等)を取得
        val resultSubMenuDatas: RealmResults<ResultSubMenuParams> = getRealmManager().getResultSubMenu(itemcd)
        // サブメニューを作成
        for (i in 0 until resultSubMenuDatas.size) {
            // Each sub-menu gets its own wrapper that fills the width and wraps its content, and
            // the wrapper is what is appended to the list.
            val space = RelativeLayout(this, null)
            space.layoutParams = RelativeLayout.LayoutParams(getMatchParent(), getWrapContent())
            val resultSubMenuParams: ResultSubMenuParams = resultSubMenuDatas[i]!!
            // Pre-result rows are paired with sub-menu rows by index. The pre-result list
            // therefore needs at least as many rows as the sub-menu list, or the !! access fails.
            val preResultParams: PreResultParams = preResultDatas[i]!!
            // The fields are copied into a new unmanaged object, so the body can be blanked below
            // without changing the record stored in Realm.
            val rsParams = ResultSubMenuParams()
            rsParams.id = resultSubMenuParams.id
            rsParams.itemcd = resultSubMenuParams.itemcd
            rsParams.title = resultSubMenuParams.title
            rsParams.body = resultSubMenuParams.body
            rsParams.cardId = resultSubMenuParams.cardId
            rsParams.imageUrl = resultSubMenuParams.imageUrl
            rsParams.imageMarginLeft = resultSubMenuParams.imageMarginLeft
            rsParams.imageMarginTop = resultSubMenuParams.imageMarginTop
            rsParams.imageMode = resultSubMenuParams.imageMode
            rsParams.imageWidth = resultSubMenuParams.imageWidth
            rsParams.imageHeight = resultSubMenuParams.imageHeight
            var text = ""
            // 最新連携アプリ追加鑑定メニュー判定
            if (isAdditionalUpdateMenu) {
                // Stays -1 when the reading is already purchased, so no day count is computed;
                // that row's label is cleared further down anyway.
                var interval = -1

                if (isAdditionalUpdateMenu && !isPurchased) {
                    interval = getSubMenuOpenedAtDifferenceDays(preResultParams.openedAt)
                }
                // Example: a row opening in 3 days gets "3日後公開" and stays locked. At 0 or fewer
                // days, members get no label and others get "月額会員登録で閲覧可能".
                text = "${interval}日後公開"
                if (interval <= 0) {
                    if (isMonthlyContracted) {
                        text = ""
                    } else {
                        text = "月額会員登録で閲覧可能"
                    }
                }
                // Rows with id 0, purchased readings and the first row all end with no label, so
                // they stay readable.
                if (resultSubMenuParams.id == 0 || isPurchased) {
                    text = ""
                }
                if (i == 0) {
                    text = ""
                }
                // Any label left at this point means the row is locked, so its body text is hidden
                // and only the label shows.
                if (text != "") {
                    rsParams.body = ""
                }
            }

            val subMenu = makeSubMenu(this, getSpm(), getIdManager(), contentsInfoParams, preResultParams, rsParams, text, isAdditionalUpdateMenu, isTrial, false) {
                val progressBar: ProgressBar = findViewById(R.id.progressBar)
                // Acts as a lock: while the spinner is visible a purchase is already under way,
                // and further taps are ignored.
                if (progressBar.visibility != View.VISIBLE) {
                    // プログレスバー(グルグル)を表示
                    progressBar.visibility = View.VISIBLE
                    // 選択データ(選択された項目コード等)をリアルムに保存
                    getRealmManager().saveSelectedData(appCode, itemcd, "ResultToResult", -1)
                    // Example: item "SIK001" buys "sik001". A member buys "member.sik001" instead
                    // when the item is flagged recommend and its price is below oldPrice. Both
                    // prices must parse as integers.
                    var purchaseId: String = itemcd.toLowerCase()

                    // 月額登録 推奨アイテムの場合、購入IDを修正
                    if (contentsInfoParams.flags.contains("recommend")
                            && contentsInfoParams.price.toInt() < contentsInfoParams.oldPrice.toInt()
                            && isMonthlyContracted) {
                        purchaseId = "member.$purchaseId"
                    }

                    // アプリ内課金
                    getBillingManager().startPurchase(this, purchaseId, false)
                }
            }
            subMenu.id = getIdManager().getNewId()
            space.addView(subMenu)
            findViewById<LinearLayout>(R.id.subMenuLinearLayout).addView(space)
        }

        // お勧めが追加されていればそれを表示する
        val recommendItemcds = contentsInfoParams.recommends.split("_")
        // Recommendation codes are joined by underscores; for example "sik002_sik003" gives two
        // entries, each shown as a tappable title.
        for (i in 0 until recommendItemcds.size) {
            val getPreResultWithTransActivity = {
                val progressBar: ProgressBar = findViewById(R.id.progressBar)
                if (progressBar.visibility != View.VISIBLE) {
                    // プログレスバー(グルグル)を表示
                    progressBar.visibility = View.VISIBLE

                    // The selection is saved and the pre-result screen opened only in the success
                    // callback, after the pre-result data is stored. Both outcomes hide the
                    // spinner again.
                    CommonMethods.savePreResult(getRealmManager(), getSpm(), Prefix.appCode, recommendItemcds[i], {
                        // 選択データ(選択された項目コード等)をリアルムに保存
                        getRealmManager().saveSelectedData(Prefix.appCode, recommendItemcds[i], "ResultRecommend", -1)

                        // 次画面(プレ鑑定結果画面)へ遷移
                        presentNextActivity(this, Intent(this, PreResultActivity::class.java), false, "right")
                        // プログレスバー(グルグル)を非表示
                        val progressBar: ProgressBar = findViewById(R.id.progressBar)
                        progressBar.visibility = View.INVISIBLE
                    }, {
                        // プログレスバー(グルグル)を非表示
                        val progressBar: ProgressBar = findViewById(R.id.progressBar)
                        progressBar.visibility = View.INVISIBLE
                    })
                }
            }

            val recommendContentsInfoParams: ContentsInfoParams = getRealmManager().getContentsInfo(appCode, recommendItemcds[i])
            // Built with the same builder as the header, but with the navigation handler above as
            // the click action.
            val menuTitle: RelativeLayout = makeMenuTitle(getSpm(), this, getIdManager(), recommendContentsInfoParams, Prefix.displaySize.x, true, false, false, 0, 0, getPreResultWithTransActivity)
            val recommendLinearLayout: LinearLayout = findViewById(R.id.recommendLinearLayout)
            recommendLinearLayout.addView(menuTitle)

            // Only the first two recommendations get a preview sub-menu, and only outside trial
            // views. The preview is built in trial mode and shares the title's click handler.
            if (i < 2) {
                // サブメニューを表示(トライアル以外の場合に表示)
                if (!isTrial) {
                    val recommendSubMenuDatas: RealmResults<ResultSubMenuParams> = getRealmManager().getResultSubMenu(recommendItemcds[i])
                    val recommendPreResultDatas: RealmResults<PreResultParams> = getRealmManager().getPreResult(recommendItemcds[i])
                    if (recommendSubMenuDatas.size > 1 && recommendPreResultDatas.size > 1) {
                        // The preview always uses the second row (index 1), so it is shown only
                        // when both lists have one.
                        val preResultParams: PreResultParams = recommendPreResultDatas[1]!!
                        val rsParams: ResultSubMenuParams = recommendSubMenuDatas[1]!!
                        val subMenu = makeSubMenu(this, getSpm(), getIdManager(), recommendContentsInfoParams, preResultParams, rsParams, "", false, true, true, getPreResultWithTransActivity)
                        val recommendLinearLayout: LinearLayout = findViewById(R.id.recommendLinearLayout)
                        recommendLinearLayout.addView(subMenu)
                    }
                }
            }
        }

        // アイコン広告を作成
        val iconAd: HorizontalScrollView = makeIconAd(getIdManager(), getRealmManager(), this)
        // アイコン広告を表示
        iconAd.setPadding(0, 0, 0, 100)
        // The icon ad row has 100 px of bottom padding.
        val iconAdRelativeLayout: RelativeLayout = findViewById(R.id.iconAdRelativeLayout)
        iconAdRelativeLayout.addView(iconAd)

        // Paid readings outside trial views drop the web ad and its spacer. Free or trial readings
        // show the ad only when the stored flag is "1".
        if (!isTrial && contentsInfoParams.price != "0") {
            findViewById<RelativeLayout>(R.id.subRelativeLayout).removeView(findViewById<View>(R.id.bottomMarginView))
            findViewById<RelativeLayout>(R.id.mainRelativeLayout).removeView(findViewById<WebView>(R.id.advertising3))
        } else {
            if (getSpm().getShowAdFlag() == "1") {
                // 広告のWebViewを表示
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Mixed content is allowed on API 21 and later, where this setting exists;
                    // older versions skip the call.
                    findViewById<WebView>(R.id.advertising3).settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }
                findViewById<WebView>(R.id.advertising3).settings.javaScriptEnabled = true
                val advertising3Params: RelativeLayout.LayoutParams = findViewById<WebView>(R.id.advertising3).layoutParams as RelativeLayout.LayoutParams
                val bottomMarginViewPalams: RelativeLayout.LayoutParams = findViewById<View>(R.id.bottomMarginView).layoutParams as RelativeLayout.LayoutParams

                advertising3Params.width = getMatchParent()
                // The ad height comes from the helper, given a 640 by 96 base size, and the bottom
                // spacer is set to the same height.
                advertising3Params.height = calculationWebViewFitIncreaseWidth(this,1f, Point(640, 96)).y
                findViewById<WebView>(R.id.advertising3).layoutParams = advertising3Params
                findViewById<WebView>(R.id.advertising3).loadUrl(Prefix.advertisingUrl(3))
                bottomMarginViewPalams.height = advertising3Params.height
            } else {
                findViewById<RelativeLayout>(R.id.subRelativeLayout).removeView(findViewById<View>(R.id.bottomMarginView))
                findViewById<RelativeLayout>(R.id.mainRelativeLayout).removeView(findViewById<WebView>(R.id.advertising3))
            }
        }

        // 「一覧へ戻る」ボタン
        val backButton: Button = findViewById(R.id.backButton)
        backButton.setOnClickListener {
            // The return target is chosen by which substring appears in beforeViewName, tested in
            // order. A selection saved by a recommendation or purchase tap on this screen
            // therefore decides where the button leads.
            val sdp = getRealmManager().getSelectedData()
            // メニューリストから遷移した場合
            if ("MenuList" in sdp.beforeViewName) {
                presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
            // 発見一覧/マイページから遷移した場合
            } else if ("TopActivity" in sdp.beforeViewName) {
                presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
            // 各アイテムのお勧めアイテムから遷移した場合
            } else if ("ResultRecommend" in sdp.beforeViewName) {
                presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
            // 追加鑑定メニューから遷移した場合
            } else if ("activity.TopActivity" in sdp.beforeViewName) {
                presentNextActivity(this, Intent(this, AdditionalUpdateActivity::class.java), false, "right")
            // 上記以外の場合
            } else {
                // 現在の画面を完結
                finish()
            }
        }

        // 「発見一覧へ戻る」ボタン
        val backTopButton: Button = findViewById(R.id.backTopButton)
        backTopButton.setOnClickListener {
            // Always returns to the top screen, passing true where the list button passes false.
            presentNextActivity(this, Intent(this, TopActivity::class.java), true, "right")
        }
    }
    // 「戻る」ボタン操作時のメソッド
    override fun onBackPressed() {
        super.onBackPressed()
        // Uses the same routing as the list button, run after the default back handling.
        val sdp = getRealmManager().getSelectedData()
        // メニューリストから遷移した場合
        if ("MenuList" in sdp.beforeViewName) {
            presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
            // 発見一覧/マイページから遷移した場合
        } else if ("TopActivity" in sdp.beforeViewName) {
            presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
            // 各アイテムのお勧めアイテムから遷移した場合
        } else if ("ResultRecommend" in sdp.beforeViewName) {
            presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
            // 追加鑑定メニューから遷移した場合
        } else if ("activity.TopActivity" in sdp.beforeViewName) {
            presentNextActivity(this, Intent(this, AdditionalUpdateActivity::class.java), false, "right")
            // 上記以外の場合
        } else {
            // 現在の画面を完結
            finish()
        }
    }
}
