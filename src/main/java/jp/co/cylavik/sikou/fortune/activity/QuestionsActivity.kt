/*
 * Shows the questions screen: it passes the layout's progress bar to the inherited initialize
 * step, turns an underlined text view into a link that opens a fixed web page, and closes the
 * screen from a back button.
 */
package jp.co.cylavik.sikou.fortune.activity

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import jp.co.cylavik.sikou.fortune.R

class QuestionsActivity : CustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_questions)

        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        initialize(progressBar)

        findViewById<TextView>(R.id.unsubscribeButton).setOnClickListener {
            val url = "https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=ja"
            // ACTION_VIEW with an https Uri lets the system pick a browser-capable app to show the
            // page.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        }

        // (サービス解除テキスト)
        val unsubscribeButton = findViewById<TextView>(R.id.unsubscribeButton)
        // OR-ing keeps the existing paint flags and adds an underline.
        unsubscribeButton.paintFlags = unsubscribeButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        // 戻るボタン(バックボタン)
        val backButton = findViewById<Button>(R.id.backButton)
        backButton.setOnClickListener() {
            // finish closes only this activity and returns to the screen beneath it.
            finish()
        }
    }
}
