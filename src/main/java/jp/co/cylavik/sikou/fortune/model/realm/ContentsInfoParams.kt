/*
 * Holds one catalogue row as the server's strings, with defaults for fields left unset.
 * RealmManager looks rows up by appCode and itemcd and replaces the whole catalogue at once.
 */
package jp.co.cylavik.sikou.fortune.model.realm

import io.realm.RealmObject

/**
 * One menu item of the catalogue. price and oldPrice are numeric strings ("0" = free); recommends
 * holds "_"-separated item codes; flags holds words such as popular, hot, recommend, standard,
 * special.
 */
open class ContentsInfoParams : RealmObject() {
    var appCode: String = ""
    var itemcd: String = ""
    var name: String = ""
    var caption: String = ""
    var price: String = "0"
    var oldPrice: String = "0"
    var person: String = "1"
    var recommends: String = ""
    var flags: String = ""
    var category: String = ""
    var openedAt: String = ""
    var orderNum: Int = 0
}
