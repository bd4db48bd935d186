/*
 * Only the buttons are built before the catalogue fetch succeeds. The menus and history read the
 * catalogue from Realm, so a failure leaves the screen with just the error dialog and a hidden
 * bar. While the screen is resumed, slideAction moves each GIF menu image every two seconds, and
 * each return to the screen rebuilds the history.
 */
package jp.co.cylavik.sikou.fortune.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import io.realm.RealmResults
import io.realm.Sort
import jp.co.cylavik.sikou.fortune.Prefix
import jp.co.cylavik.sikou.fortune.R
import jp.co.cylavik.sikou.fortune.commons.CommonMethods
import jp.co.cylavik.sikou.fortune.make.classes.makeMenuTitle
import jp.co.cylavik.sikou.fortune.make.classes.makeText
import jp.co.cylavik.sikou.fortune.model.realm.ProfileParams
import kotlin.jvm.internal.Ref

/**
 * The launcher. Fetches the catalogue, then shows the free fortunes, the tarot and see-through
 * readings, the GIF menus, the standard menus, the categories, the appraisal history, and the
 * buttons to the other screens.
 */
class TopActivity : CustomActivity() {
    private lateinit var profileDatas: RealmResults<ProfileParams>
    /**
     * Set only after the catalogue arrives. onResume also runs right after onCreate, and this flag
     * stops it from building the history before there is a catalogue to read.
     */
    private var catalogueLoaded = false
    private val gifImages = ArrayList<ImageView>()
    /**
     * Constructor references: slides[k](image) builds a step for that image, and the trailing ()
     * runs it.
     */
    private val slides = listOf(::SlideRightUp, ::SlideUp, ::SlideLeftUp, ::SlideLeftDown, ::SlideRightDown, ::SlideReset)
    private var slideStep = 0
    private val slideHandler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself after each run, so it repeats every 2000 ms until onPause removes it.
     */
    private val slideAction = object : Runnable {
        // Offsetting by index gives neighbouring images different slides. At slideStep 0, three
        // images take SlideRightUp, SlideUp and SlideLeftUp; at step 1 they take SlideUp,
        // SlideLeftUp and SlideLeftDown. Each image comes back to the same slide every six ticks.
        override fun run() {
            // 各GIFメニューの画像を順番に動かす
            gifImages.forEachIndexed { index, image -> slides[(slideStep + index) % slides.size](image)() }
            slideStep++
            slideHandler.postDelayed(this, 2000)
        }
    }

    /** MenuListActivity's groups and their buttons' labels; Prefix.menuCategories follow as they are. */
    private val menuListGroups = listOf("special" to "人気の占い", "additional" to "最新の追加鑑定", "free" to "無料の占い",
        "love" to "恋愛の占い", "life" to "人生・仕事の占い", "marriage" to "結婚・出会いの占い")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_top)
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        initialize(progressBar)
        profileDatas = realmManager.profile

        findViewById<Button>(R.id.registerButton).setOnClickListener {
            // With an empty itemcd and this class's name, RegisterActivity.save finds neither
            // PreResult nor AdditionalUpdate and returns here.
            realmManager.saveSelectedData(Prefix.appCode, "", localClassName, -1)
            presentNextActivity(this, Intent(this, RegisterActivity::class.java), false, "right")
        }
        mapOf(R.id.contractButton to InductionActivity::class.java, R.id.fortuneTellerButton to FortuneTellerActivity::class.java,
            R.id.fortuneAppNaviButton to FortuneAppNaviActivity::class.java, R.id.questionsButton to QuestionsActivity::class.java
        ).forEach { (id, next) ->
            findViewById<Button>(id).setOnClickListener { presentNextActivity(this, Intent(this, next), false, "right") }
        }

        // カタログを取得してからメニューを表示する
        progressBar.visibility = View.VISIBLE
        // On failure only the bar is hidden: catalogueLoaded stays false and no menu is ever built
        // on this screen.
        CommonMethods.saveContentsInfo(realmManager, {
            progressBar.visibility = View.INVISIBLE
            catalogueLoaded = true
            showMenus()
            showHistory()
        }) {
            connectionError(this) { progressBar.visibility = View.INVISIBLE }
        }
    }

    private fun showMenus() {
        // 無料占い
        listOf(Prefix.dailyFortuneItemcd, Prefix.basicFortuneItemcd1, Prefix.basicFortuneItemcd2, "free004", "free005").forEach { itemcd ->
            val contentsInfo = realmManager.getContentsInfo(Prefix.appCode, itemcd) ?: return@forEach
            findViewById<LinearLayout>(R.id.freeMenuList).addView(makeMenuTitle(spm, this, idManager, contentsInfo, Prefix.displaySize.x, true, false, false, 0, 0) {
                sendResult(itemcd, profileDatas, "TopActivity")
            })
        }

        // タロット・透視
        findViewById<Button>(R.id.topTarotSelectedMenu).setOnClickListener(TarotMenuToggle(this))
        TarotSetup(this, profileDatas)()
        findViewById<Button>(R.id.seeThroughSelectedMenu).setOnClickListener(SeeThroughMenuToggle(this))
        SeeThroughSetup(this, Ref.BooleanRef(), profileDatas)()

        // GIFメニュー
        for (n in Prefix.gifMenuItemcd.indices) {
            // One TouchGifMenu is shared by the image and both texts, so all three open the same
            // menu. gifMenuFirstText and gifMenuSecondText need an entry for each index of
            // gifMenuItemcd.
            val touchGifMenu = TouchGifMenu(this, n, profileDatas)
            val panel = LinearLayout(this)
            panel.orientation = LinearLayout.VERTICAL
            val image = ImageView(this)
            image.setImageResource(R.drawable.top_gif_menu)
            image.setOnClickListener(TouchGifMenuImageClick(touchGifMenu))
            // Its place in gifImages is the index that offsets its slide.
            gifImages.add(image)
            panel.addView(image)
            panel.addView(makeText(this, Prefix.gifMenuFirstText[n], 14f, Color.WHITE).apply { setOnClickListener(TouchGifMenuFirstTextClick(touchGifMenu)) })
            panel.addView(makeText(this, Prefix.gifMenuSecondText[n], 14f, Color.WHITE).apply { setOnClickListener(TouchGifMenuSecondTextClick(touchGifMenu)) })
            findViewById<LinearLayout>(R.id.gifMenuList).addView(panel)
        }

        // おすすめ鑑定
        realmManager.getContentsInfoQuery(Prefix.appCode).contains("flags", "standard").findAll().sort("orderNum", Sort.ASCENDING)
            .filter { checkMenuReleased(it) }.forEach {
                // Items arrive with standard in their flags, by orderNum ascending, with unopened
                // ones dropped. With no profile nothing counts as found; otherwise the last
                // profile's history decides, and makeMenuTitle then shows the done label instead
                // of a price.
                val found = profileDatas.isNotEmpty() && realmManager.getAppraisalHistoryFound(Prefix.appCode, it.itemcd, profileDatas.last().id)
                findViewById<LinearLayout>(R.id.standardMenuList).addView(
                    makeMenuTitle(spm, this, idManager, it, Prefix.displaySize.x, true, found, false, 0, 0, MenuTitleAction(this, it, profileDatas)))
            }

        // カテゴリー
        (menuListGroups + Prefix.menuCategories.map { it to it }).forEach { (category, label) ->
            val button = Button(this)
            button.text = label
            button.setOnClickListener {
                // The Intent carries no extras, so the chosen key is left in spm instead. Each
                // Prefix category serves as its own key and label.
                spm.shownMenuListCategory = category
                presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
            }
            findViewById<LinearLayout>(R.id.categoryList).addView(button)
        }
    }

    /** The appraisal history, newest first; a tap shows that appraisal's result. */
    private fun showHistory() {
        val historyList = findViewById<LinearLayout>(R.id.historyList)
        // Cleared first because onResume calls this again after every return; without it, entries
        // would pile up.
        historyList.removeAllViews()
        val histories = realmManager.appraisalHistory
        // The loop runs backwards, but index is still the entry's position in appraisalHistory,
        // and that position is what saveSelectedData records.
        for (index in histories.indices.reversed()) {
            val history = histories[index]
            // Histories whose item is no longer in the catalogue are left out.
            val contentsInfo = realmManager.getContentsInfo(history.appCode, history.itemcd) ?: continue
            val profile = realmManager.getProfile(history.profileId)
            // <br> becomes a space to keep each entry on one line; the profile's kana name follows
            // in full-width brackets.
            val entry = makeText(this, contentsInfo.name.replace("<br>", " ") + "（" + profile.lastNameKana + profile.firstNameKana + "）", 15f, Color.WHITE)
            entry.setOnClickListener {
                realmManager.saveSelectedData(history.appCode, history.itemcd, "TopActivity", index)
                presentNextActivity(this, Intent(this, ResultActivity::class.java), false, "right")
            }
            historyList.addView(entry)
        }
    }

    override fun onResume() {
        super.onResume()
        if (catalogueLoaded) showHistory()
        // Started here and removed in onPause, so the loop never runs behind another screen and a
        // second resume cannot post it twice.
        slideHandler.postDelayed(slideAction, 2000)
    }

    override fun onPause() {
        super.onPause()
        slideHandler.removeCallbacks(slideAction)
    }
}
