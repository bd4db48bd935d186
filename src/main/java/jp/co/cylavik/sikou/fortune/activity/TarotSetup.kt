/*
 * Drives the top screen's tarot card area. Every card bobs up and down until tapped. A tap with a
 * menu item chosen either sends the user to registration or plays a fly-out animation and hands
 * off to TarotFinish after delayProcess(3000). The selected-menu button's text decides whether an
 * item is chosen, and its tag gives the index into Prefix.tarotRecommendItemcds. Child views, the
 * animator list and the isNotTapped flag are tied together by index and by one closure, so the
 * card layout must keep its children fixed after invoke runs.
 */
package jp.co.cylavik.sikou.fortune.activity

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Point
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import io.realm.RealmResults
import jp.co.cylavik.sikou.fortune.Prefix
import jp.co.cylavik.sikou.fortune.R
import jp.co.cylavik.sikou.fortune.commons.CommonMethods
import jp.co.cylavik.sikou.fortune.commons.showAlertDialog
import jp.co.cylavik.sikou.fortune.model.realm.ProfileParams

/**
 * タロットカードのアニメーションとタップ時の処理
 * */
class TarotSetup(val activity: TopActivity, val profileDatas: RealmResults<ProfileParams>) : () -> Unit {
    /**
     * Gives every child of topTarotParentView a looping bob and a tap handler. All handlers share
     * isNotTapped and the animator list, so list index i always matches child i.
     */
    override fun invoke() {
        // カードがまだタップされていないかどうか
        var isNotTapped = true
        // Filled in child order during setup and read by index in the click handler; a child added
        // to topTarotParentView after invoke would have no animator at its index.
        val untouchedTarotAnimators = ArrayList<ObjectAnimator>()
        // Every child gets a bob animator and a listener, whatever its view type.
        for (i in 0 until activity.findViewById<RelativeLayout>(R.id.topTarotParentView).childCount) {

            val childView = activity.findViewById<RelativeLayout>(R.id.topTarotParentView).getChildAt(i)
            // タップされるまでカードを上下に揺らし続ける
            untouchedTarotAnimators.add(ObjectAnimator.ofFloat(childView, "translationY", 10f))
            // Each leg takes 1000 ms and REVERSE mode sends the card back, so a card goes from its
            // current translationY to 10 px and back in 2000 ms, repeating until end() is called
            // in the click handler.
            untouchedTarotAnimators[i].duration = 1000
            untouchedTarotAnimators[i].repeatCount = ValueAnimator.INFINITE
            untouchedTarotAnimators[i].repeatMode = ValueAnimator.REVERSE
            untouchedTarotAnimators[i].start()


            // The anonymous listener closes over isNotTapped and untouchedTarotAnimators, so all
            // cards read and write the same flag; the listener itself later becomes TarotFinish's
            // argument.
            childView.setOnClickListener(object : TarotClickListener(this@TarotSetup) {
                override fun onClick(v: View) {
                    // After the first accepted tap sets isNotTapped to false, taps on any card do
                    // nothing.
                    if (isNotTapped) {
                        // The exact placeholder text, including the ▼, means no item is chosen
                        // yet; any other text counts as a selection.
                        if (activity.findViewById<Button>(R.id.topTarotSelectedMenu).text !=
                                "占う項目を選択してください▼") {
                            // The tag must hold a decimal index string within
                            // Prefix.tarotRecommendItemcds; for tag "2" this reads the third item
                            // code, and a non-numeric tag makes toInt() throw.
                            val menuItemcd = Prefix.tarotRecommendItemcds[activity.findViewById<Button>(R.id.topTarotSelectedMenu).tag.toString().toInt()]
                            val menu = activity.realmManager.getContentsInfo(Prefix.appCode, menuItemcd)
                            val profile = activity.realmManager.lastProfile
                            // Because && short-circuits, lastProfile!! is evaluated only for menus
                            // whose person is "2"; for those, a blank targetFullName sends the
                            // user to registration.
                            if (menu.person == "2" && profile!!.targetFullName == "") {
                                // isNotTapped stays true on this path, so a later tap on any card
                                // is handled again.
                                showAlertDialog(activity, Prefix.preResultProfileShortageMainMessage, Prefix.preResultProfileShortageSubMessage, "OK") {
                                    activity.presentNextActivity(activity, Intent(activity, RegisterActivity::class.java), false, "right")
                                }
                            } else {
                                // Only topTarot1 through topTarot7 get the top_tarot_anime_card
                                // drawable, resolved by name at run time; topTarot8 keeps its
                                // image and is shrunk and faded in case 7 instead.
                                activity.findViewById<ImageView>(R.id.topTarot1).setImageResource(activity.resources.getIdentifier("top_tarot_anime_card", "drawable", activity.packageName))
                                activity.findViewById<ImageView>(R.id.topTarot2).setImageResource(activity.resources.getIdentifier("top_tarot_anime_card", "drawable", activity.packageName))
                                activity.findViewById<ImageView>(R.id.topTarot3).setImageResource(activity.resources.getIdentifier("top_tarot_anime_card", "drawable", activity.packageName))
                                activity.findViewById<ImageView>(R.id.topTarot4).setImageResource(activity.resources.getIdentifier("top_tarot_anime_card", "drawable", activity.packageName))
                                activity.findViewById<ImageView>(R.id.topTarot5).setImageResource(activity.resources.getIdentifier("top_tarot_anime_card", "drawable", activity.packageName))
                                activity.findViewById<ImageView>(R.id.topTarot6).setImageResource(activity.resources.getIdentifier("top_tarot_anime_card", "drawable", activity.packageName))
                                activity.findViewById<ImageView>(R.id.topTarot7).setImageResource(activity.resources.getIdentifier("top_tarot_anime_card", "drawable", activity.packageName))
                                // Every bob animator is ended before any card moves, because the
                                // moves run only after the 500 ms delay.
                                for (i in 0 until activity.findViewById<RelativeLayout>(R.id.topTarotParentView).childCount) {
                                    val childView = activity.findViewById<RelativeLayout>(R.id.topTarotParentView).getChildAt(i)


                                    //アニメーションの開始と共にカードの状態をノーマルに戻す
                                    untouchedTarotAnimators[i].end()//アニメーション停止

                                    //親レイアウトの中心座標の設定
                                    val center = Point(activity.findViewById<RelativeLayout>(R.id.topTarotParentView).width / 2, activity.findViewById<RelativeLayout>(R.id.topTarotParentView).height / 2)

                                    // For each index the bob is ended again, and the card's
                                    // fly-out is chosen by its position in the parent, not by its
                                    // view id.
                                    for (i in 0 until activity.findViewById<RelativeLayout>(R.id.topTarotParentView).childCount) {
                                        val childView = activity.findViewById<RelativeLayout>(R.id.topTarotParentView).getChildAt(i)
                                        untouchedTarotAnimators[i].end()
                                        // center is half the parent's width and height. For a
                                        // 1080×1600 parent it is (540, 800): cases 0 and 2 then
                                        // move 2700 px sideways, cases 1 and 3 move 4000 px
                                        // vertically, and cases 4 and 5 move 1600 px down. Indexes
                                        // above 7 match no branch and stay where their bob ended.
                                        when (i) {
                                            0 -> {
                                                // Each move starts after delayProcess(500) and runs
                                                // 2000 ms on both axes; the axis whose target is 0
                                                // pulls any leftover offset on that axis back to 0.
                                                CommonMethods.delayProcess(500) {
                                                    // Five half-widths move card 0 two and a half parent
                                                    // widths to the right, past the right edge.
                                                    val moveDistance = Point(center.x * 5, 0)
                                                    ObjectAnimator.ofFloat(childView, "translationX", moveDistance.x.toFloat()).apply {
                                                        duration = 2000
                                                        start()
                                                    }
                                                    ObjectAnimator.ofFloat(childView, "translationY", moveDistance.y.toFloat()).apply {
                                                        duration = 2000
                                                        start()
                                                    }
                                                }
                                            }
                                            1 -> {
                                                CommonMethods.delayProcess(500) {
                                                    // Card 1 drops two and a half parent heights.
                                                    val moveDistance = Point(0, center.y * 5)
                                                    ObjectAnimator.ofFloat(childView, "translationX", moveDistance.x.toFloat()).apply {
                                                        duration = 2000
                                                        start()
                                                    }
                                                    ObjectAnimator.ofFloat(childView, "translationY", moveDistance.y.toFloat()).apply {
                                                        duration = 2000
                                                        start()
                                                    }
                                                }
                                            }
                                            2 -> {
                                                CommonMethods.delayProcess(500) {
                                                    // Mirror of case 0: the negative x sends card 2 left
                                                    // by the same distance.
                                                    val moveDistance = Point(-center.x * 5, 0)
                                                    ObjectAnimator.ofFloat(childView, "translationX", moveDistance.x.toFloat()).apply {
                                                        duration = 2000
                                                        start()
                                                    }
                                                    ObjectAnimator.ofFloat(childView, "translationY", moveDistance.y.toFloat()).apply {
                                                        duration = 2000
                                                        start()
                                                    }
                                                }
                                            }
                                            3 -> {
                                                CommonMethods.delayProcess(500) {
                                                    // Mirror of case 1: card 3 rises two and a half
                                                    // parent heights.
                                                    val moveDistance = Point(0, -center.y * 5)
                                                    ObjectAnimator.ofFloat(childView, "translationX", moveDistance.x.toFloat()).apply {
                                                        duration = 2000
                                                        start()
                                                    }
                                                    ObjectAnimator.ofFloat(childView, "translationY", moveDistance.y.toFloat()).apply {
                                                        duration = 2000
                                                        start()
                                                    }
                                                }
                                            }
                                            4 -> {
                                                CommonMethods.delayProcess(500) {
                                                    // height / 2 * 2 is one parent height, or one pixel
                                                    // less when the height is odd; cases 4 and 5 share
                                                    // this target.
                                                    val moveDistance = Point(0, center.y * 2)
                                                    ObjectAnimator.ofFloat(childView, "translationX", moveDistance.x.toFloat()).apply {
                                                        duration = 2000
                                                        start()
                                                    }
                                                    ObjectAnimator.ofFloat(childView, "translationY", moveDistance.y.toFloat()).apply {
                                                        duration = 2000
                                                        start()
                                                    }
                                                }
                                            }
                                            5 -> {
                                                CommonMethods.delayProcess(500) {
                                                    val moveDistance = Point(0, center.y * 2)
                                                    ObjectAnimator.ofFloat(childView, "translationX", moveDistance.x.toFloat()).apply {
                                                        duration = 2000
                                                        start()
                                                    }
                                                    ObjectAnimator.ofFloat(childView, "translationY", moveDistance.y.toFloat()).apply {
                                                        duration = 2000
                                                        start()
                                                    }
                                                }
                                            }
                                            6 -> {
                                                CommonMethods.delayProcess(500) {
                                                    // Card 6 drops a fixed 230 px, so its distance is
                                                    // the same on every parent size.
                                                    val moveDistance = Point(0, 230)
                                                    ObjectAnimator.ofFloat(childView, "translationX", moveDistance.x.toFloat()).apply {
                                                        duration = 2000
                                                        start()
                                                    }
                                                    ObjectAnimator.ofFloat(childView, "translationY", moveDistance.y.toFloat()).apply {
                                                        duration = 2000
                                                        start()
                                                    }
                                                }

                                            }
                                            // 7番目は縮小してフェードアウトする
                                            7 -> {
                                                // Case 7 acts on topTarot8, found by id rather than
                                                // through childView, and shrinks it to half size on
                                                // both axes over 1000 ms with no delay.
                                                ObjectAnimator.ofFloat(activity.findViewById<ImageView>(R.id.topTarot8), "scaleX", 0.5f).apply {
                                                    duration = 1000
                                                    start()
                                                }
                                                ObjectAnimator.ofFloat(activity.findViewById<ImageView>(R.id.topTarot8), "scaleY", 0.5f).apply {
                                                    duration = 1000
                                                    start()
                                                }
                                                // The fade starts at 500 ms, so it overlaps the
                                                // second half of the shrink and both end together at
                                                // 1000 ms.
                                                CommonMethods.delayProcess(500) {
                                                    // A view animation changes only how the card is
                                                    // drawn, so the view's alpha property stays 1 and
                                                    // the view still receives touches.
                                                    val fadeout = AlphaAnimation(1f, 0f).apply {
                                                        duration = 500
                                                        fillAfter = true // 完了後のアルファ値を維持
                                                    }
                                                    activity.findViewById<ImageView>(R.id.topTarot8).startAnimation(fadeout)
                                                }
                                            }
                                        }
                                    }
                                }

                                /**
                                 * アニメーション開始から3秒後の処理
                                 * */

                                itemcd = menuItemcd
                                // The listener carries the item code just assigned and is given to
                                // TarotFinish. TarotFinish is scheduled at 3000 ms, after the 500
                                // ms delay plus the 2000 ms moves have ended.
                                CommonMethods.delayProcess(3000, TarotFinish(this))
                                // Clearing the shared flag in this same click makes every card's
                                // listener ignore later taps, even ones during the 3000 ms wait.
                                isNotTapped = false
                            }
                        } else {
                            // isNotTapped stays true here, so the user can pick an item and tap a
                            // card again.
                            showAlertDialog(activity, "占う項目を選択してください。", "", "OK", TarotEmptyAction)
                        }
                    }
                }
            })
        }
    }
}
