/*
 * When invoked, looks up the item code at gifNumber in Prefix.gifMenuItemcd and passes it, with
 * the profile results, to the activity's sendPreResult.
 */
package jp.co.cylavik.sikou.fortune.activity

import io.realm.RealmResults

import jp.co.cylavik.sikou.fortune.Prefix

class TouchGifMenu(private val activity: TopActivity, private val gifNumber : Int, private val profileDatas : RealmResults<*>) : () -> Unit {
    override fun invoke() {
        val itemcd = Prefix.gifMenuItemcd[gifNumber]
        activity.sendPreResult(itemcd, profileDatas)
    }

}
