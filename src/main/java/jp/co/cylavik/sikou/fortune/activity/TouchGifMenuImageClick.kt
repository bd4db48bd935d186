/*
 * Lets a GIF menu panel's image open the TouchGifMenu that both of its text lines also open.
 */
package jp.co.cylavik.sikou.fortune.activity

import android.view.View

class TouchGifMenuImageClick(private val touchGifMenu: TouchGifMenu):View.OnClickListener{

    /**
     * Ignores the clicked view and runs the shared TouchGifMenu action.
     */
    override fun onClick(v: View) {
        touchGifMenu.invoke()
    }
}
