/*
 * A plain Realm row; RealmManager.saveIconAd replaces the whole list of these at once.
 */
package jp.co.cylavik.sikou.fortune.model.realm

import io.realm.RealmObject

/** One app of the icon-ad list; its icon is Prefix.iconAdImageUrl(projectName). */
open class IconAdParams : RealmObject() {
    var name: String = ""
    var packageName: String = ""
    var projectName: String = ""
}
