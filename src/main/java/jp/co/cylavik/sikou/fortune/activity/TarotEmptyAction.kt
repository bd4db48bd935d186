/*
 * A callback that does nothing when it is invoked.
 */
package jp.co.cylavik.sikou.fortune.activity

object TarotEmptyAction: () -> Unit {
    override fun invoke() {
        // 何も処理しない
    }
}
