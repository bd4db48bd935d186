/*
 * Wires the see-through image's tap either to a guard dialog or to a timed animation that ends by
 * sending the chosen item's result. A tap is refused while the menu still shows its placeholder,
 * or while two-person content lacks a partner kana name. Otherwise the sequence starts once,
 * guarded by a boolean reference the caller also holds. The sign fade, the light fade-in and wipe,
 * and the final send are chained by fixed delays.
 */
package jp.co.cylavik.sikou.fortune.activity

import android.animation.ObjectAnimator
import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import io.realm.RealmResults
import jp.co.cylavik.sikou.fortune.Prefix
import jp.co.cylavik.sikou.fortune.R
import jp.co.cylavik.sikou.fortune.commons.CommonMethods
import jp.co.cylavik.sikou.fortune.commons.MyAnimations
import jp.co.cylavik.sikou.fortune.commons.showAlertDialog
import jp.co.cylavik.sikou.fortune.model.realm.ProfileParams
import kotlin.jvm.internal.Ref

class SeeThroughSetup(
        val activity: TopActivity,
        private val isSeeThroughTouched: Ref.BooleanRef,
        private val profileDatas: RealmResults<ProfileParams>?
): () -> Unit {
    /**
     * Only installs the listener; running it again replaces the earlier one, since a view keeps a
     * single click listener.
     */
    override fun invoke() {
        activity.findViewById<ImageView>(R.id.topSeeThrough).setOnClickListener {
            // 選択されてなかったら
            if (activity.findViewById<Button>(R.id.seeThroughSelectedMenu).text == "占う項目を選択してください▼") {
                activity.showAlertDialog("占う項目を選択してください。", "", "OK",
                    TopEmptyAction)

                return@setOnClickListener
            }

            // The button's tag must hold an integer index into seeThroughRecommendItemcd; for
            // example, tag "2" picks its third entry.
            val targetItemcd = Prefix.seeThroughRecommendItemcd[activity.findViewById<Button>(R.id.seeThroughSelectedMenu).tag.toString().toInt()]
            val targetContentsInfoParams = activity.realmManager.getContentsInfo(Prefix.appCode, targetItemcd)
            val profileParams = activity.realmManager.lastProfile
            // Content whose person is "2" needs a non-empty targetLastNameKana; when it is empty,
            // OK opens the registration screen instead of starting the sequence.
            if (targetContentsInfoParams.person == "2" && profileParams!!.targetLastNameKana == "") {
                activity.showAlertDialog(
                        Prefix.preResultProfileShortageMainMessage,
                        Prefix.preResultProfileShortageSubMessage,
                        "OK"
                ) {
                    activity.presentNextActivity(
                            activity,
                            Intent(activity, RegisterActivity::class.java),
                            false,
                            "right"
                    )
                }
            } else if (!isSeeThroughTouched.element) {
                // Set only once the sequence starts, so later clicks skip it.
                isSeeThroughTouched.element = true
                // 選択メニューをすぐおせないようにする
                // 看板のライトを消す
                val myAnimator = MyAnimations()
                // The 5000 ms delay below is counted from the tap, not from the end of this fade,
                // since both start in the same click.
                myAnimator.alpha(
                    activity.findViewById<ImageView>(R.id.topSeeThroughAnime),
                    1.0f, 0.0f, 2000, 0,
                    SeeThroughFadeOutAction(this, myAnimator)
                )
                // 看板フェードアウトから5秒後に水晶が出現開始
                CommonMethods.delayProcess(5000) {
                    // 水晶のライトをフェードイン
                    val objectAnimatorLightAlpha = ObjectAnimator.ofFloat(
                            activity.findViewById<ImageView>(R.id.topSeeThroughAnimationLight),
                            "alpha", 0.0f, 1.0f)
                    objectAnimatorLightAlpha.duration = 2000
                    objectAnimatorLightAlpha.start()
                    // 水晶のライトをワイプ
                    val objectAnimatorLightScaleX = ObjectAnimator.ofFloat(
                            activity.findViewById<ImageView>(R.id.topSeeThroughAnimationLight),
                            "scaleX", 1000f)
                    objectAnimatorLightScaleX.duration = 2000
                    objectAnimatorLightScaleX.start()
                    val objectAnimatorLightScaleY = ObjectAnimator.ofFloat(
                            activity.findViewById<ImageView>(R.id.topSeeThroughAnimationLight),
                            "scaleY", 1000f)
                    objectAnimatorLightScaleY.duration = 2000
                    // The 3500 ms wait below starts together with these animations, so the light
                    // stays fully wiped for about 1.5 s before the result is sent.
                    objectAnimatorLightScaleY.start()
                    // 水晶のライトワイプから3.5秒後にリザルト画面へ移動
                    CommonMethods.delayProcess(3500) {
                        // About 8.5 s after the tap (5000 + 3500 ms), the item tapped is sent,
                        // whatever is selected by then.
                        activity.sendResult(targetItemcd, profileDatas, "TopActivity")
                    }
                }
            }
        }
    }
}
