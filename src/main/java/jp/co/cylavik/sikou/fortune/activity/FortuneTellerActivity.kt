/*
 * Shows two introduction texts from Prefix in white and a back button that finishes the activity.
 * All views are looked up in onCreate after setContentView, which must come first or the lookups
 * find nothing.
 */
package jp.co.cylavik.sikou.fortune.activity

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import jp.co.cylavik.sikou.fortune.Prefix
import jp.co.cylavik.sikou.fortune.R
import jp.co.cylavik.sikou.fortune.commons.getColor

class FortuneTellerActivity : CustomActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fortune_teller)
        initialize(findViewById(R.id.progressBar))

        // 占い師紹介内容
        val fortuneTellerText1 = findViewById<TextView>(R.id.fortuneTellerText1)
        // The wording lives in Prefix, so editing it there changes this screen without touching
        // the layout.
        fortuneTellerText1.text = Prefix.fortuneTellerText1
        fortuneTellerText1.setTextColor(getColor(this, R.color.whiteColor))

        val fortuneTellerText2 = findViewById<TextView>(R.id.fortuneTellerText2)
        fortuneTellerText2.text = Prefix.fortuneTellerText2
        fortuneTellerText2.setTextColor(getColor(this, R.color.whiteColor))

        /*************************************
         * 「戻る」ボタンをタップ.
         *************************************/
        findViewById<Button>(R.id.backButton).setOnClickListener { finish() }
    }
}
