/*
 * itemcd starts empty and is mutable, so it can be set after the listener is built.
 */
package jp.co.cylavik.sikou.fortune.activity

import android.view.View

/** A tarot card's click handler, holding the TarotSetup that made it and the item tapped for. */
abstract class TarotClickListener(val setup: TarotSetup) : View.OnClickListener {
    var itemcd = ""
}
