/*
 * RealmManager keeps at most one such row and replaces it on every save, so findFirst always reads
 * the current selection.
 */
package jp.co.cylavik.sikou.fortune.model.realm

import io.realm.RealmObject

/** The item the user chose, the screen it was chosen on, and the history entry shown (-1 = none). */
open class SelectedDataParams : RealmObject() {
    var appCode: String = ""
    var itemcd: String = ""
    var beforeViewName: String = ""
    var selectedAppraisalHistoryIndexNumber: Int = -1
}
