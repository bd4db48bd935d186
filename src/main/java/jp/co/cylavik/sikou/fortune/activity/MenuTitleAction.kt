/*
 * Handles a menu title tap. For contents whose flags contain "standard", and only while the review
 * flag in activity.spm is unset, it first shows a dialog asking for a store review. In every case
 * it then calls sendPreResult with the item code and the profiles it was built with.
 */
package jp.co.cylavik.sikou.fortune.activity

import android.content.Intent
import android.net.Uri
import io.realm.RealmResults
import jp.co.cylavik.sikou.fortune.Prefix
import jp.co.cylavik.sikou.fortune.commons.showAlertDialog
import jp.co.cylavik.sikou.fortune.model.realm.ContentsInfoParams
import jp.co.cylavik.sikou.fortune.model.realm.ProfileParams

/**
 * 未レビューならレビューを依頼し、結果の取得を行う。
 * */
class MenuTitleAction(private val activity: TopActivity,
                      private val contentsInfoParams: ContentsInfoParams,
                      private val profileDatas: RealmResults<ProfileParams>) : () -> Unit {
    override fun invoke() {
        if (contentsInfoParams.flags.contains("standard")) {//For Standard Version

            if (!activity.spm.isReviewd) {
                showAlertDialog(activity,
                        Prefix.isReviewdMainMessage,
                        "いつもご利用いただき誠にありがとうございます。\nよろしければレビューにご協力いただけないでしょうか。\n先生の励みになりますので是非よろしくお願いいたします。",
                        "レビューする",
                        "後にする",
                        {
                            // Both buttons set isReviewd, so later calls skip the request.
                            activity.spm.isReviewd = true

                            // The market scheme URI opens this app's page in a store app, built
                            // from Prefix.packageName.
                            var uri: Uri = Uri.parse("market://details?id=${Prefix.packageName}")

                            var intent = Intent(Intent.ACTION_VIEW, uri)
                            activity.startActivity(intent)
                        },
                        {
                            activity.spm.isReviewd = true
                        })
            }
        }

        // Reached whether or not the dialog was shown; contents without the "standard" flag come
        // straight here.
        activity.sendPreResult(contentsInfoParams.itemcd, profileDatas)
    }
}
