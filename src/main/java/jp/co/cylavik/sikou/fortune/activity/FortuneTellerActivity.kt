package jp.co.cylavik.sikou.fortune.activity

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import jp.co.cylavik.sikou.fortune.R
import jp.co.cylavik.sikou.fortune.commons.getColor

class FortuneTellerActivity : CustomActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById call, or the lookups return null.
        setContentView(R.layout.activity_fortune_teller)
        initialize(findViewById(R.id.progressBar))

        // 占い師紹介内容
        val fortuneTellerText1 = findViewById<TextView>(R.id.fortuneTellerText1)
        // The profile text is built in code, not read from string resources, so wording changes
        // are made here. The \n breaks become line breaks in the TextView.
        val fortuneTellerMessage1 = "占い続けて30年。鑑定数25000人以上\n" +
        "\n" +
        "二代続く占い家系に生まれ、その類まれなる才能から銀座で行列を作り続ける占い師「シコウ」。数々のメディアを総なめにし、銀座で知らない人はいないと言われるほどの霊力を持つ。\n" +
        "\n" +
        "皇族付きの占い師からその力を直伝され、能力が開花。\n" +
        "恋愛関係を占ったお客様が、驚異的な確率で恋人ができたりゴールインすることから、婚活仕掛け人とも呼ばれる。\n" +
        "\n" +
        "霊脈を辿り、気持ちのありかや、現実、結婚縁などを結んでいく\n" +
        "彼女の力を求めて、銀座で日々行列を作り続けている。\n" +
        "\n" +
        "■週間女性　「SMAP手相・姓名で占う再結成の可能性」\n" +
        "\n" +
        "■国分寺にて占い館を主宰。\n" +
        "数多くの占い師が出演し、そのＴＯＰとして君臨している。"
        fortuneTellerText1.text = fortuneTellerMessage1
        // Applied in code, so this color overrides any text color given in the layout.
        fortuneTellerText1.setTextColor(getColor(this, R.color.whiteColor))

        val fortuneTellerText2 = findViewById<TextView>(R.id.fortuneTellerText2)
        // Same handling as the first block: plain lines joined with \n.
        val fortuneTellerMessage2 = "こんにちは。\n" +
        "悩める全ての人に応援エールを送り続ける占い師　シコウです。\n" +
        "「より良い人生を送るにはどうしたらいいか」\n" +
        "誰しも心の中で思っている事です。\n" +
        "ですが悩みは尽きる事なく湧き上がってきます。\n" +
        "仕事で成功するにはどうしたらいいか\n" +
        "恋愛を成就させるにはどうしたらいいか\n" +
        "なりたい自分になるにはどうしたらいいか\n" +
        "心穏やかに過ごすにはどうしたらいいか等々\n" +
        "人にはそれぞれの悩みがあります。\n" +
        "一人一人が違う悩みを持っています。\n" +
        "求めているものは似ている様でも皆違うのです。\n" +
        "占いはより良い人生を送る為のツールです。\n" +
        "統計学系の占いは自分では解からない人生のバイオリズムを知る事が出来ます。タロット等のカードは相手の気持ちや状態を知るのに適しています。\n" +
        "手相は隠れた才能等や健康の状態を認識する事ができます。\n" +
        "その人に適した占術を使う事で\n" +
        "暗中模索状態から一筋の光を見つけることが出来ます。\n" +
        "鑑定は個々にあったアドバイスをする様に心がけています。\n" +
        "貴方の人生は貴方が主役です。\n" +
        "鑑定を受けてくれた方の幸せを探して\n" +
        "主役として輝けるようにお手伝いをします。\n" +
        "さあ今からすぐに輝きはじめましょう。"
        fortuneTellerText2.text = fortuneTellerMessage2
        fortuneTellerText2.setTextColor(getColor(this, R.color.whiteColor))

        /*************************************
         * 「戻る」ボタンをタップ.
         *************************************/
        findViewById<Button>(R.id.backButton).setOnClickListener { finish() }
    }
}
