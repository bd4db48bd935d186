/*
 * Rows for one item are replaced together and read back by itemcd, without sorting.
 */
package jp.co.cylavik.sikou.fortune.model.realm

import io.realm.RealmObject

/** An image of an appraisal result, in the server's order. */
open class ResultImageParams : RealmObject() {
    var itemcd: String = ""
    var url: String = ""
}
