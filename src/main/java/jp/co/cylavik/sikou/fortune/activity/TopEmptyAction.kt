/*
 * A single shared do-nothing instance, for places where a callback is required but nothing should
 * happen.
 */
package jp.co.cylavik.sikou.fortune.activity

// No-op callback
object TopEmptyAction: () -> Unit {
    override fun invoke() {
    }
}
