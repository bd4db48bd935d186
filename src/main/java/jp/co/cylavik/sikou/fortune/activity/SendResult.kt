/*
 * Each step reaches the activity, itemcd and profiles by walking up its parent chain, so the
 * nesting order is fixed. The fetched data itself goes into Realm through CommonMethods, not
 * through the steps. Every fetch is asynchronous, and a step runs only from the success callback
 * of the step before it.
 */
package jp.co.cylavik.sikou.fortune.activity

import io.realm.RealmResults
import jp.co.cylavik.sikou.fortune.Prefix
import jp.co.cylavik.sikou.fortune.commons.CommonMethods
import jp.co.cylavik.sikou.fortune.model.realm.ProfileParams

/**
 * sendResult's chain. SendResult holds the request and fetches the item's result; each step after
 * it holds the one before as parent, fetches one thing and starts the next: the item's pre-result,
 * the first recommendation's result and pre-result, the icon ads (SendResultStep), and then
 * SendResultAction opens the screen. Any failure ends in connectionError.
 */
class SendResult(
    val parent: CustomActivity,
    val itemcd: String,
    val profileDatas: RealmResults<ProfileParams>,
    val beforeViewName: String
) : () -> Unit {
    /**
     * Read from the catalogue on each access. It is the part of recommends before the first
     * underscore, so "a_b" gives "a", and a value without an underscore is used whole.
     */
    val recommendItemcd: String
        get() = parent.realmManager.getContentsInfo(Prefix.appCode, itemcd).recommends.split("_")[0]

    override fun invoke() = fetchResult(this, itemcd) { SendResultPreResult(this)() }
}

/** Fetches itemcd's result for the current profile (none when there is no profile), then runs next. */
private fun fetchResult(request: SendResult, itemcd: String, next: () -> Unit) {
    val activity = request.parent
    // With no profile the request is sent with -1; otherwise the last profile in profileDatas is
    // used.
    val profileId = if (request.profileDatas.isEmpty()) -1 else request.profileDatas.last().id
    CommonMethods.saveResult(activity.realmManager, activity.realmManager.getContentsInfo(Prefix.appCode, itemcd), profileId, next) {
        activity.requestFailed()
    }
}

/**
 * Fetches itemcd's pre-result, storing the show-ad flag through the activity's spm, then runs
 * next.
 */
private fun fetchPreResult(request: SendResult, itemcd: String, next: () -> Unit) {
    val activity = request.parent
    CommonMethods.savePreResult(activity.realmManager, activity.spm, Prefix.appCode, itemcd, next) { activity.requestFailed() }
}

class SendResultPreResult(val parent: SendResult) : () -> Unit {
    override fun invoke() = fetchPreResult(parent, parent.itemcd) { SendResultRecommendResult(this)() }
}

class SendResultRecommendResult(val parent: SendResultPreResult) : () -> Unit {
    override fun invoke() = fetchResult(parent.parent, parent.parent.recommendItemcd) { SendResultRecommendPreResult(this)() }
}

class SendResultRecommendPreResult(val parent: SendResultRecommendResult) : () -> Unit {
    override fun invoke() = fetchPreResult(parent.parent.parent, parent.parent.parent.recommendItemcd) { SendResultStep(this)() }
}

class SendResultStep(val parent: SendResultRecommendPreResult) : () -> Unit {
    override fun invoke() {
        // Walks from SendResultRecommendPreResult through SendResultRecommendResult,
        // SendResultPreResult and SendResult to the CustomActivity.
        val activity = parent.parent.parent.parent.parent
        CommonMethods.saveIconAdData(activity.realmManager, SendResultAction(this)) { activity.requestFailed() }
    }
}
