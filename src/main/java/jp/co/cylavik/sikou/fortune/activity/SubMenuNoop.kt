/*
 * Singleton sub-menu action; invoking it has no effect whatsoever.
 */
package jp.co.cylavik.sikou.fortune.activity

object SubMenuNoop : () -> Unit {
    override fun invoke() {

    }
}
