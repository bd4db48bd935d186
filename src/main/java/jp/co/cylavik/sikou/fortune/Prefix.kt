/*
 * Gathers app-wide settings in the companion of an abstract class that has no instance members, so
 * every value is read as Prefix.name: app codes, menu item codes, dialog texts, profile keys and
 * the URLs for the fortune, ad and purchase services. The URL helpers share one shape:
 * fortuneApiUrl picks the host from forDebug through the Boolean.then extension, then segment, an
 * app code and sometimes an item code are joined with slashes. The only mutable state here is
 * displaySize, appraisalBirthdayValue and inputEditTextLength, whose setter is private to Prefix.
 */
package jp.co.cylavik.sikou.fortune

import android.graphics.Point

abstract class Prefix {
    companion object {
        /**
         * As a const, this is fixed at compile time; while false, fortuneApiUrl uses
         * productionDomain and newAppInfoGeneratorUrl sends isTest=false.
         */
        const val forDebug = false

        /**
         * Shared mutable Point that starts at 0,0; nothing in this class writes to it.
         */
        var displaySize = Point()

        const val projectName = "SikouFortune"
        const val externalAppCode = "gthiari"
        const val onayamiAppCode = "SHN"
        const val appName = "占い大霊能者"
        const val packageName = "jp.co.cylavik.sikou.fortune"
        const val appCode = "SHK"

        const val monthlyContractPurchaseId = "jp.co.cylavik.sikou.fortune.monthly"

        /**
         * packageName is a const, so it is put into the query string at compile time.
         */
        const val appManagerDataUrl = "https://app.vendor.example/AppManager/apps/show?packagename=$packageName"

        const val skipMonthlyContractStatusCheck = false

        const val skipPurchase = false
        const val skipReleasedCheck = false
        const val appType = 1

        /**
         * Same value as slideDailyFortuneItemcd, so both name one item.
         */
        const val dailyFortuneItemcd = "free001"
        const val basicFortuneItemcd1 = "free002"
        const val basicFortuneItemcd2 = "free003"

        const val gcmSenderId = "YOUR_GCM_SENDER_ID"
        const val isRecommendMessage = "いつもご利用誠にありがとうございます。こちらの鑑定は「★５のレビュー」を頂くことで、無料開放される特別メニューとなっております。"
        const val isReviewdMainMessage = "レビューのお願い"
        const val preResultProfileNothingMainMessage = "プロフィールが登録されていません。"
        const val preResultProfileNothingSubMessage = "OKを押すとプロフィール登録画面へ移動します。"
        const val preResultProfileShortageMainMessage = "プロフィール情報が不足しています。"
        const val preResultProfileShortageSubMessage = "このメニューは二人用メニューです。自分と相手のプロフィールを入力してください。「OK」を押すとプロフィール登録画面へ移動します。"
        const val connectionErrorMainMessage = "サーバーとの通信に失敗しました。"
        const val connectionErrorSubMessage = "通信環境をお確かめ下さい。"
        var appraisalBirthdayValue = ""
        const val fortuneAppNaviUrl = "https://app.vendor.example/osusume/osusumes"
        const val lineDefaultDisplayWidth = 568
        const val slideDailyFortuneItemcd = "free001"

        const val iconAdDataUrl = "https://app.vendor.example/AppManager/apps/sort/recent?os=android&num=15"
        const val purchaseHeader = ""
        const val partlyMaxIndexNumber = 3
        /**
         * Kotlin accepts this template as a const only because projectName is itself const.
         */
        const val mailTitle = "問い合わせ：$projectName"
        /**
         * The body keeps the literal <description> marker; this class never replaces it.
         */
        const val mailBody = "平素は${appName}をご愛顧いただき誠にありがとうございます。\n" +
                "以下お問い合わせ内容をご記述の上、送信ボタンを押していただけますようお願いいたします。\n\n" +
                "◆端末情報：<description>\n" +
                "◆メニュー名：\n◆お名前：\n◆お問い合わせ内容：\n\n\n"
        const val inquiryAddress = "info@vendor.example"
        const val gcmAddTermUrl = "https://app.vendor.example/GCMServer/register"
        /**
         * gifMenuFirstText, gifMenuSecondText and gifMenuItemcd each hold four entries, so an
         * index from 0 to 3 is valid in all three lists.
         */
        val gifMenuFirstText = listOf<String>("あの人との恋を叶えるために、\n相手を「良く知る」ことが大切です。", "苦しい片想いあの人にとって…\nあなたが特別なのか気になりますね。"
                , "あなたがに今まで良い出会いがないのには\nタイミングが合わなかっただけ", "あの人に私の気持ちはどのくらい届いてる？\n「この恋だけは必ず叶えたい」と\n願うあなたに送ります。")
        val gifMenuSecondText = listOf<String>("あの人があなたに抱く想い……\nここでハッキリさせましょう。", "あなたに抱いている想い、\n今後を考えているか否か…。\nその想いを今ここで、全てお伝え致します。"
                , "あなたがこれから幸せになるために、\n満ち欠けと運命のタイミングを知り、\n「運命」と出会いましょう。", "これからこの恋はどうなるのか、\n2人が辿り着く結末までお話しします。")
        val gifMenuItemcd = listOf<String>("love022", "love024", "marriage002", "love380")
        /**
         * Anyone can read it, but only code inside Prefix can set it, and nothing in Prefix does,
         * so it stays 8.
         */
        var inputEditTextLength = 8
            private set
        /**
         * Eight keys: the first four are for the user, and the last four are the same fields
         * prefixed with target.
         */
        val useProfiles = arrayListOf("lastNameKana", "firstNameKana", "birthday", "gender", "targetLastNameKana", "targetFirstNameKana", "targetBirthday", "targetGender")
        const val divinationIntroduction1 = "特別な鑑定法：霊脈の秘蔵術\n\n霊脈を辿るシコウの鑑定。占った個人を霊視するとそこから流れる\n霊脈が見つかると言います。その霊脈の先には霊験があり、\n想いや現実、未来が眠って見えてくるのです。\n解りやすく言うとそれは電源とコンセント、機械の構造に似ています。\nあなたは霊源からパルスを送り、霊脈を辿って「あなた」を動かしているのです。\nその霊源は嘘を吐くことはありません。本質そのものです。\n\n鑑定①　霊源\n\nあなたの霊の源になります。様々な感情が湧き出す根源。\nあなたがどんな想いを持っているのか。今後どうしたいと思っているのか。\nまた、大好きなあの人が今、あなたにどんな感情を持っているのか…\nここではその霊源に触れていきます。\n\n鑑定②　霊脈\n\n本鑑定ではあなたの霊脈について霊視していきます。\n霊脈の先には言葉や想い、現実や未来が眠っています。\nあなたの霊脈の先にどんな現実が待ち受けているのでしょうか……\n霊験からたどり、明らかにしていきます。\n\n鑑定③　霊感タロット\n\nあなたにどんな想いが今、カードに乗っているのか……\nここでは霊感タロットを用いて結果を鑑定していきます。\nカードから視えたもの……あなたに直接示していきます。"
        const val divinationIntroduction2 = ""
        const val divinationIntroduction3 = ""
        const val fortuneTellerText1 = "占い続けて30年。鑑定数25000人以上\n\n二代続く占い家系に生まれ、その類まれなる才能から銀座で行列を作り続ける占い師「シコウ」。数々のメディアを総なめにし、銀座で知らない人はいないと言われるほどの霊力を持つ。\n\n皇族付きの占い師からその力を直伝され、能力が開花。\n恋愛関係を占ったお客様が、驚異的な確率で恋人ができたりゴールインすることから、婚活仕掛け人とも呼ばれる。\n\n霊脈を辿り、気持ちのありかや、現実、結婚縁などを結んでいく\n彼女の力を求めて、銀座で日々行列を作り続けている。\n\n■週間女性　「SMAP手相・姓名で占う再結成の可能性」\n\n■国分寺にて占い館を主宰。\n数多くの占い師が出演し、そのＴＯＰとして君臨している。"
        const val fortuneTellerText2 = "こんにちは。\n悩める全ての人に応援エールを送り続ける占い師　シコウです。\n「より良い人生を送るにはどうしたらいいか」\n誰しも心の中で思っている事です。\nですが悩みは尽きる事なく湧き上がってきます。\n仕事で成功するにはどうしたらいいか\n恋愛を成就させるにはどうしたらいいか\nなりたい自分になるにはどうしたらいいか\n心穏やかに過ごすにはどうしたらいいか等々\n人にはそれぞれの悩みがあります。\n一人一人が違う悩みを持っています。\n求めているものは似ている様でも皆違うのです。\n占いはより良い人生を送る為のツールです。\n統計学系の占いは自分では解からない人生のバイオリズムを知る事が出来ます。タロット等のカードは相手の気持ちや状態を知るのに適しています。\n手相は隠れた才能等や健康の状態を認識する事ができます。\nその人に適した占術を使う事で\n暗中模索状態から一筋の光を見つけることが出来ます。\n鑑定は個々にあったアドバイスをする様に心がけています。\n貴方の人生は貴方が主役です。\n鑑定を受けてくれた方の幸せを探して\n主役として輝けるようにお手伝いをします。\nさあ今からすぐに輝きはじめましょう。"
        val tarotRecommendItemcds = listOf("free006","free007","free008")
        val seeThroughRecommendItemcd = listOf("free009","free010","free011")

        val menuCategories = arrayListOf("完全無料","特別パック","年運","人生","出会い","恋愛","不倫","復縁","結婚","仕事","あの人の気持ち","片想い","2人の宿縁","官能","恋の行方","苦しい恋","復活愛","特別価格あの人の気持ち")

        /**
         * Its one entry also appears in menuCategories.
         */
        val hasProblemAppleReviewCategory = arrayListOf("官能")

        const val developmentDomain = "api-test-new.vendor.example"
        const val productionDomain = "app-api.vendor.example"

        fun fortuneApiUrl(): String = "https://" + (forDebug.then(developmentDomain) ?: productionDomain)

        fun segment(): String = "getsugaku"

        /**
         * For example, contentsInfoUrl("SHK") gives the host, then /getsugaku/SHK/contents_info.
         */
        fun contentsInfoUrl(appCode: String): String = fortuneApiUrl() + "/" + segment() + "/" +
                appCode + "/contents_info"

        /**
         * Same path as resultUrl except for the last part, preresult instead of result.
         */
        fun preResultUrl(appCode: String, itemcd: String): String = fortuneApiUrl() + "/" + segment() +
                "/" + appCode + "/" + itemcd + "/preresult"

        fun lastUpdateUrl(appCode: String): String = fortuneApiUrl() + "/" + segment() + "/" + appCode +
                "/last_update"

        fun resultUrl(appCode: String, itemcd: String): String = fortuneApiUrl() + "/" + segment() + "/" +
                appCode + "/" + itemcd + "/result"

        /**
         * adNumber is appended as a decimal, so 3 gives ad3.html under a path named after
         * projectName.
         */
        fun advertisingUrl(adNumber: Int): String = "https://vendor.example/dev/ad_android/$projectName/ad" + adNumber + ".html"

//        ***占い結果***
        const val fortuneApiAuthId = "YOUR_API_AUTH_ID"
        const val fortuneApiAuthPassword = "YOUR_API_AUTH_PASSWORD"
        /**
         * Both concourse URLs end in a question mark, so callers append only the query parameters.
         */
        const val concourseResultApiUrl = "https://partner.example/api/$externalAppCode/Fortune.php?"
        const val concourseResultSubMenuApiUrl = "https://partner.example/api/$externalAppCode/Fortune.SubMenu.php?"

        /**
         * Returns the same literal as fortuneApiAuthId, but as a function instead of a const.
         */
        fun resultApiAuthId(): String = "YOUR_API_AUTH_ID"

        fun resultApiAuthPassword(): String = "YOUR_API_AUTH_PASSWORD"

        fun sendPurchaseDataUrl(): String = "https://api-test-new.vendor.example/gazer/purchase?"

        // trueのときだけotherを返し、falseのときはnullを返す
        fun <T> Boolean.then(other: T): T? = if (this) other else null

        /**
         * The parameter shadows the companion's projectName, so the argument, not the constant,
         * goes into the file name.
         */
        fun iconAdImageUrl(projectName: String): String = "https://hp-img.vendor.example/dev/app/images/Icon@2x-" + projectName + ".png"

        /**
         * The isTest flag follows forDebug through then, giving true or false.
         */
        fun newAppInfoGeneratorUrl(): String = "https://app.vendor.example/NewAppInfoGenerator/json/show?flag[isAndroid]=true&flag[isTest]=" + (forDebug.then("true") ?: "false")
    }
}
