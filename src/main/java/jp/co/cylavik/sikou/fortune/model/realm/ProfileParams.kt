/*
 * A Realm row whose id is assigned by RealmManager.saveProfile, counting up from 1, so the row
 * with the highest id is the current profile. The partner fields keep their empty defaults when no
 * partner is given.
 */
package jp.co.cylavik.sikou.fortune.model.realm

import io.realm.RealmObject

/**
 * A registered profile: the user's and the partner's names in kana, birthdays (yyyyMMdd) and
 * genders, in the order of Prefix.useProfiles.
 */
open class ProfileParams : RealmObject() {
    var id: Int = 0
    var lastNameKana: String = ""
    var firstNameKana: String = ""
    var birthday: String = ""
    var gender: String = ""
    var targetLastNameKana: String = ""
    var targetFirstNameKana: String = ""
    var targetBirthday: String = ""
    var targetGender: String = ""

    /** The partner's full name, "" when no partner is registered. */
    val targetFullName: String
        get() = targetLastNameKana + targetFirstNameKana
}
