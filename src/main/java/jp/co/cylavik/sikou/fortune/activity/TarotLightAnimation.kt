/*
 * Plays the tarot light effect, then sends the result for the listener's item. It takes the
 * activity from the listener's setup and fades in the tarot light while it grows in scale, all
 * over 1500 ms. A result is then sent with the same setup's profile data.
 */
package jp.co.cylavik.sikou.fortune.activity

import android.animation.ObjectAnimator
import android.widget.ImageView
import jp.co.cylavik.sikou.fortune.R
import jp.co.cylavik.sikou.fortune.commons.CommonMethods

class TarotLightAnimation(
        private val listener: TarotClickListener
    ): () -> Unit {
    override fun invoke() {
        val activity = listener.setup.activity

        // タロットカードライトのフェードイン
        val objectAnimatorLightAlpha = ObjectAnimator.ofFloat(
                activity.findViewById<ImageView>(R.id.topTarotAnimationLight),
                "alpha", 0.0f, 1.0f)
        objectAnimatorLightAlpha.duration = 1500
        objectAnimatorLightAlpha.start()
        // タロットカードライトをワイプ
        val objectAnimatorLightScaleX = ObjectAnimator.ofFloat(
                activity.findViewById<ImageView>(R.id.topTarotAnimationLight),
                "scaleX", 1000f)
        objectAnimatorLightScaleX.duration = 1500
        objectAnimatorLightScaleX.start()
        val objectAnimatorLightScaleY = ObjectAnimator.ofFloat(
                activity.findViewById<ImageView>(R.id.topTarotAnimationLight),
                "scaleY", 1000f)
        objectAnimatorLightScaleY.duration = 1500
        objectAnimatorLightScaleY.start()
        // ライトワイプから1.5秒後にリザルト画面へ移動
        CommonMethods.delayProcess(1500) {
            // The item tapped for, whatever is selected by now.
            activity.sendResult(listener.itemcd, listener.setup.profileDatas, "TopActivity")
        }
    }
}
