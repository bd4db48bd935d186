/*
 * A Realm row keyed by appCode, itemcd and profileId; RealmManager keeps at most one row for each
 * combination.
 */
package jp.co.cylavik.sikou.fortune.model.realm

import io.realm.RealmObject

/** An item appraised (bought, or free) for a profile. */
open class AppraisalHistoryParams : RealmObject() {
    var appCode: String = ""
    var itemcd: String = ""
    var profileId: Int = 0
}
