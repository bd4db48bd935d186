/*
 * Rows are grouped by itemcd; RealmManager replaces one item's rows together and reads them back
 * by itemcd.
 */
package jp.co.cylavik.sikou.fortune.model.realm

import io.realm.RealmObject

/** One sub-menu of an item before appraisal: its title and the date it opens. */
open class PreResultParams : RealmObject() {
    var itemcd: String = ""
    var subMenuTitle: String = ""
    var openedAt: String = ""
}
