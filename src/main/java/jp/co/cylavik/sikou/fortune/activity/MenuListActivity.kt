/*
 * Fills a menu list with fortune items for the category stored in spm.shownMenuListCategory. A
 * Realm query chosen by that category selects and sorts the contents. Each item then passes a
 * chain of filters before makeMenuTitle builds its row, marked with whether the newest profile
 * already has an appraisal for it. Tapping a row sends a pre-result for that item, and both the
 * on-screen back button and system back lead to TopActivity.
 */
package jp.co.cylavik.sikou.fortune.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import io.realm.RealmResults
import io.realm.Sort
import jp.co.cylavik.sikou.fortune.Prefix
import jp.co.cylavik.sikou.fortune.R
import jp.co.cylavik.sikou.fortune.make.classes.makeMenuTitle
import jp.co.cylavik.sikou.fortune.model.realm.ContentsInfoParams

class MenuListActivity : CustomActivity() {
    /**
     * Holds the query result that the row loop walks; every branch of the category switch assigns
     * it before use.
     */
    lateinit var contentsInfoDatas : RealmResults<ContentsInfoParams>

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu_list)
        initialize(findViewById<ProgressBar>(R.id.progressBar))

        //戻るボタンの押下
        findViewById<Button>(R.id.backButton).setOnClickListener {
            presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
        }

        // The special and additional lists match on flags and put the newest openedAt first. The
        // free, love, life and marriage lists join several category matches with or() and sort by
        // orderNum. Any other stored value is itself used as the category text to match.
        when (spm.shownMenuListCategory) {
            "special" -> {
                contentsInfoDatas = realmManager.getContentsInfoQuery(Prefix.appCode).contains("flags", "popular").findAll().sort("openedAt", Sort.DESCENDING)
            }
            "additional" -> {
                contentsInfoDatas = realmManager.getContentsInfoQuery(Prefix.appCode).contains("flags", "hot").findAll().sort("openedAt", Sort.DESCENDING)
            }
            "free" -> {
                contentsInfoDatas = realmManager.getContentsInfoQuery(Prefix.appCode).contains("category", "完全無料").or().contains("category", "限定無料").findAll().sort("orderNum", Sort.DESCENDING)
            }
            "love" -> {
                contentsInfoDatas = realmManager.getContentsInfoQuery(Prefix.appCode).contains("category", "不倫").or().contains("category", "恋愛").or().contains("category", "復縁").or().contains("category", "片想い").or().contains("category", "2人の宿縁").or().contains("category", "官能").or().contains("category", "恋の行方").or().contains("category", "苦しい恋").or().contains("category", "あの人の気持ち").findAll().sort("orderNum", Sort.ASCENDING)
            }
            "life" -> {
                contentsInfoDatas = realmManager.getContentsInfoQuery(Prefix.appCode).contains("category", "仕事").or().contains("category", "人生").findAll().sort("orderNum", Sort.ASCENDING)
            }
            "marriage" -> {
                contentsInfoDatas = realmManager.getContentsInfoQuery(Prefix.appCode).contains("category", "結婚").or().contains("category", "出会い").findAll().sort("orderNum", Sort.ASCENDING)
            }else -> {
                // The literal string "null" stands for no stored category and falls back to the
                // "あの人の気持ち" category.
                contentsInfoDatas = realmManager.getContentsInfoQuery(Prefix.appCode).contains("category", if (spm.shownMenuListCategory == "null") "あの人の気持ち" else spm.shownMenuListCategory).findAll().sort("openedAt", Sort.ASCENDING)
            }
        }

        val profileDatas = realmManager.profile

        contentsInfoDatas.forEach {
            var found = false
            // These are substring checks. For the love, marriage and life lists, only items whose
            // flags contain "recommend" are shown; the other lists show every released item.
            if (!(spm.shownMenuListCategory.contains("love") || spm.shownMenuListCategory.contains("marriage") || spm.shownMenuListCategory.contains("life")) || it.flags.contains("recommend")) {
                if (checkMenuReleased(it)) {
                    // Daily and basic fortune item codes are never listed here, and neither are
                    // the tarot and see-through recommended codes checked below.
                    if (!(it.itemcd == Prefix.dailyFortuneItemcd || it.itemcd == Prefix.slideDailyFortuneItemcd || it.itemcd == Prefix.basicFortuneItemcd1 || it.itemcd == Prefix.basicFortuneItemcd2)) {
                        if (!(Prefix.tarotRecommendItemcds.contains(it.itemcd))) {
                            if (!(Prefix.seeThroughRecommendItemcd.contains(it.itemcd))) {
                                // With no profile, found stays false. Otherwise history is looked
                                // up for the last profile's id under the fixed code "SHK".
                                found = if (profileDatas.size <= 0) false else realmManager.getAppraisalHistoryFound("SHK", it.itemcd, profileDatas.last()!!.id)
                                val menuTitle = makeMenuTitle(spm, this, idManager, it, Prefix.displaySize.x, true, found, false, 0, 0) {
                                    sendPreResult(it.itemcd, profileDatas)
                                }
                                // Rows are appended in the query's sort order, so the list shows
                                // items in that order.
                                findViewById<LinearLayout>(R.id.menuList).addView(menuTitle)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * After the default back handling, opens TopActivity with the same "right" transition as the
     * on-screen back button.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
    }
}
