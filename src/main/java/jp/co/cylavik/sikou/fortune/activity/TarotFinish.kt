/*
 * Keeps the tapped card's listener only to hand it to TarotLightAnimation, which it runs at once.
 */
package jp.co.cylavik.sikou.fortune.activity

/** Runs once the cards have flown off: the light animation, which then opens the result. */
class TarotFinish(private val listener: TarotClickListener) : () -> Unit {
    override fun invoke() {
        TarotLightAnimation(listener)()
    }
}
