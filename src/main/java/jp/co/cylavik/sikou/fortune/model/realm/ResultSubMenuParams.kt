/*
 * Rows are grouped by itemcd, replaced together for each item, and read back sorted by id. Fields
 * left unset keep the defaults here, such as 0 for the image sizes.
 */
package jp.co.cylavik.sikou.fortune.model.realm

import io.realm.RealmObject

/** One sub-menu of an appraisal result; id is its index (0 = first). */
open class ResultSubMenuParams : RealmObject() {
    var id: Int = 0
    var itemcd: String = ""
    var title: String = ""
    var body: String = ""
    var cardId: String = ""
    var imageUrl: String = ""
    var imageMarginLeft: Int = 0
    var imageMarginTop: Int = 0
    var imageMode: String = ""
    var imageWidth: Int = 0
    var imageHeight: Int = 0
}
