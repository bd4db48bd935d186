/*
 * Ends a result step: it saves the chosen item with -1 as the last value, hides the progress bar,
 * then opens registration when there are no profiles, or the result screen otherwise.
 */
package jp.co.cylavik.sikou.fortune.activity

import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import jp.co.cylavik.sikou.fortune.Prefix
import jp.co.cylavik.sikou.fortune.R

class SendResultAction(private val parent: SendResultStep) : () -> Unit {
    override fun invoke() {
        // The sixth parent up supplies storage, views and navigation; the fifth supplies itemcd,
        // beforeViewName and profileDatas.
        parent.parent.parent.parent.parent.parent.realmManager.saveSelectedData(Prefix.appCode, parent.parent.parent.parent.parent.itemcd, parent.parent.parent.parent.parent.beforeViewName, -1)
        parent.parent.parent.parent.parent.parent.findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE

        // プロフィールが未登録なら登録画面、登録済みなら結果画面へ遷移する
        val nextActivity = parent.parent.parent.parent.parent.parent.then(parent.parent.parent.parent.parent.profileDatas.size <= 0, RegisterActivity::class.java) ?: ResultActivity::class.java
        val intent = Intent(parent.parent.parent.parent.parent.parent, nextActivity)
        parent.parent.parent.parent.parent.parent.presentNextActivity(parent.parent.parent.parent.parent.parent, intent, false, "right")
    }
}
