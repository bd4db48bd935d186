/*
 * Loads a remote page into a WebView and gives the screen a back button and an inquiry button.
 * Everything is wired once in onCreate: JavaScript and, from API 21, mixed content are enabled
 * before loadUrl so the first load uses them. The inquiry mail is built at tap time from Prefix
 * templates plus the device model and Android release.
 */
package jp.co.cylavik.sikou.fortune.activity

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.webkit.WebSettings
import android.webkit.WebView
import jp.co.cylavik.sikou.fortune.Prefix
import jp.co.cylavik.sikou.fortune.R
import jp.co.cylavik.sikou.fortune.commons.setAlphaAnimation

class FortuneAppNaviActivity : CustomActivity() {

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fortune_app_navi)
        initialize(findViewById(R.id.progressBar))
        // ローディングバーの設定
        val progressBar = findViewById<View>(R.id.progressBar)
        setAlphaAnimation(progressBar, 1f, 0f, 5 * 1000L, 1 * 1000L)

        // 混在コンテンツを常に許可
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val webView = findViewById<WebView>(R.id.appNaviContent)
            val settings = webView.settings
            // mixedContentMode only exists from Lollipop, hence the version check; it lets an
            // HTTPS page load HTTP subresources.
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        // ホームページ内容
        val webView = findViewById<WebView>(R.id.appNaviContent)
        val settings = webView.settings // WebSettings オブジェクトを取得
        settings.javaScriptEnabled = true // JavaScriptの実行を許可
        // URLのロード
        findViewById<WebView>(R.id.appNaviContent).loadUrl("https://app.example/osusume/osusumes")

        /*************************************
         * 「戻る」ボタンをタップ.
         *************************************/
        findViewById<Button>(R.id.backButton).setOnClickListener { finish() }

        /*************************************
         * 問い合わせボタンをタップ.
         *************************************/
        findViewById<Button>(R.id.inquiryButton).setOnClickListener {
            val intent = Intent()
            // ACTION_SENDTO with a mailto: URI targets mail apps, and the extras prefill the
            // subject and body.
            intent.action = Intent.ACTION_SENDTO
            intent.type = "text/plain"
            intent.data = Uri.parse("mailto:info@support.example")
            // 端末情報の文字列
            val description =
                " \u3010" + Build.DEVICE + "\u3011　Android " + Build.VERSION.RELEASE
            intent.putExtra(Intent.EXTRA_SUBJECT, Prefix.mailTitle)
            val value = Prefix.mailBody.replace("<description>", description)
            // メール本文の初期文字列
            intent.putExtra(Intent.EXTRA_TEXT, value)
            // startActivity throws when no app resolves the intent, and catching it keeps the tap
            // from crashing the activity.
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // No installed app handles mailto: the tap does nothing.
            }
        }
    }
}
