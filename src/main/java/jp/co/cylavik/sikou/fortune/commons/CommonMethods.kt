/*
 * Every saveX call builds its address from Prefix and goes through request. The fetch and the JSON
 * parsing run on a worker thread, and rows turns each JSON array into Realm objects by reflection.
 * Back on the main thread, the rows are handed to RealmManager before ok runs. Any failure on the
 * way, whether network, HTTP status, JSON or reflection, ends in error on the main thread instead.
 * The file also holds the dialog and fade helpers the screens share.
 */
package jp.co.cylavik.sikou.fortune.commons

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AlphaAnimation
import io.realm.RealmObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import jp.co.cylavik.sikou.fortune.Prefix
import jp.co.cylavik.sikou.fortune.model.PreferencesManager
import jp.co.cylavik.sikou.fortune.model.RealmManager
import jp.co.cylavik.sikou.fortune.model.realm.ContentsInfoParams
import jp.co.cylavik.sikou.fortune.model.realm.IconAdParams
import jp.co.cylavik.sikou.fortune.model.realm.PreResultParams
import jp.co.cylavik.sikou.fortune.model.realm.ProfileParams
import jp.co.cylavik.sikou.fortune.model.realm.ResultImageParams
import jp.co.cylavik.sikou.fortune.model.realm.ResultSubMenuParams
import org.json.JSONArray
import org.json.JSONObject
import kotlin.concurrent.thread

object CommonMethods {
    /**
     * The setting (a system property) whose value, e.g. "http://127.0.0.1:8080", replaces the
     * scheme and host of every request; unset, the app asks Prefix's own hosts.
     */
    const val serverProperty = "fortune.server"

    @JvmStatic
    fun isMonthlyContracted(spm: PreferencesManager): Boolean = spm.contractDate != ""

    /**
     * True only when all four partner fields are filled; RegisterActivity saves them either all
     * filled or all empty.
     */
    @JvmStatic
    fun isInputtedTargetProfile(profile: ProfileParams): Boolean =
        listOf(profile.targetLastNameKana, profile.targetFirstNameKana, profile.targetBirthday, profile.targetGender).all { it != "" }

    /** Runs action on the main thread after ms milliseconds. */
    @JvmStatic
    fun delayProcess(ms: Long, action: () -> Unit) {
        Handler(Looper.getMainLooper()).postDelayed(action, ms)
    }

    fun requestUrl(url: String): String {
        // With the property unset, the url is used as given.
        val server = System.getProperty(serverProperty) ?: return url
        // The regex drops a lowercase scheme and the host with its port, leaving the path and
        // query. A trailing slash on the property is trimmed first, so the joined address has a
        // single slash.
        return server.trimEnd('/') + url.replaceFirst(Regex("^[a-z]+://[^/]+"), "")
    }

    /**
     * Fetches url off the main thread (a form POST when form is given) and reads the answer with
     * read; then, on the main thread, hands the result to ok, or runs error when anything failed.
     */
    fun <T> request(url: String, form: Map<String, String>?, read: (ByteArray) -> T, ok: (T) -> Unit, error: () -> Unit) {
        // A new thread per call. Every callback is posted back to the main looper, so ok and error
        // may touch views.
        thread(name = "request") {
            val result = try {
                val connection = URL(requestUrl(url)).openConnection() as HttpURLConnection
                // Ten seconds each for connecting and for reading; a timeout throws and so ends in
                // error.
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                if (form != null) {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    // The body must be written before responseCode is read, because reading it
                    // sends the request. Values are URL-encoded, so a value "x y" goes out as x+y.
                    connection.outputStream.use { out ->
                        out.write(form.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }.toByteArray())
                    }
                }
                // Any status but 200, even another 2xx, counts as a failure.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IllegalStateException("HTTP " + connection.responseCode)
                // The whole body is read into memory and parsed here, off the main thread, so
                // exceptions from read also land in the catch.
                read(connection.inputStream.use { it.readBytes() })
            } catch (e: Exception) {
                null
            }
            // A null result means failure. A read that returns null, as BitmapFactory does for
            // undecodable data in loadImage, therefore also runs error.
            Handler(Looper.getMainLooper()).post { if (result == null) error() else ok(result) }
        }
    }

    private fun json(body: ByteArray) = JSONObject(String(body, Charsets.UTF_8))

    /** Makes a row of each JSON object, its fields set from the keys of the same names. */
    private fun <T : RealmObject> rows(array: JSONArray, make: () -> T): List<T> = (0 until array.length()).map { i ->
        val json = array.getJSONObject(i)
        // make runs first, so a JSON key matching a field it set, such as itemcd, overwrites it,
        // and fields without a key keep make's values.
        make().also { row ->
            row.javaClass.declaredFields.filter { json.has(it.name) }.forEach { field ->
                field.isAccessible = true
                // Only the class's own declared fields are filled. An int field takes getInt and
                // every other field a string, so a field of any other type makes set throw, which
                // request turns into error.
                field.set(row, if (field.type == Int::class.javaPrimitiveType) json.getInt(field.name) else json.getString(field.name))
            }
        }
    }

    /** The catalogue of menu items. */
    fun saveContentsInfo(realmManager: RealmManager, ok: () -> Unit, error: () -> Unit) {
        request(Prefix.contentsInfoUrl(Prefix.appCode), null, { rows(json(it).getJSONArray("contents")) { ContentsInfoParams() } }, {
            realmManager.saveContentsInfo(it)
            ok()
        }, error)
    }

    /** The item's sub-menu titles with their opening dates, and the show-ad flag. */
    fun savePreResult(realmManager: RealmManager, spm: PreferencesManager, appCode: String, itemcd: String, ok: () -> Unit, error: () -> Unit) {
        request(Prefix.preResultUrl(appCode, itemcd), null, { body ->
            val answer = json(body)
            answer.getString("showAdFlag") to rows(answer.getJSONArray("subMenus")) { PreResultParams().apply { this.itemcd = itemcd } }
        }, { (showAdFlag, subMenus) ->
            spm.setShowAdFlag(showAdFlag)
            realmManager.savePreResult(itemcd, subMenus)
            ok()
        }, error)
    }

    /** The item's appraisal for the profile with profileId (sent as Prefix.useProfiles' fields). */
    fun saveResult(realmManager: RealmManager, contentsInfo: ContentsInfoParams, profileId: Int, ok: () -> Unit, error: () -> Unit) {
        val profile = realmManager.getProfile(profileId)
        // Without a profile, every field is sent as an empty string.
        val values = profile?.let {
            listOf(it.lastNameKana, it.firstNameKana, it.birthday, it.gender, it.targetLastNameKana, it.targetFirstNameKana, it.targetBirthday, it.targetGender)
        } ?: List(Prefix.useProfiles.size) { "" }
        val itemcd = contentsInfo.itemcd
        // zip pairs Prefix.useProfiles' names with the values by position, so the list above must
        // follow the same order. If the two differ in length, the extra entries are dropped.
        request(Prefix.resultUrl(contentsInfo.appCode, itemcd), Prefix.useProfiles.zip(values).toMap(), { body ->
            val answer = json(body)
            rows(answer.getJSONArray("subMenus")) { ResultSubMenuParams().apply { this.itemcd = itemcd } } to
                rows(answer.getJSONArray("images")) { ResultImageParams().apply { this.itemcd = itemcd } }
        }, { (subMenus, images) ->
            realmManager.saveResult(itemcd, subMenus, images)
            ok()
        }, error)
    }

    /** The icon-ad list. */
    fun saveIconAdData(realmManager: RealmManager, ok: () -> Unit, error: () -> Unit) {
        request(Prefix.iconAdDataUrl, null, { rows(json(it).getJSONArray("apps")) { IconAdParams() } }, {
            realmManager.saveIconAd(it)
            ok()
        }, error)
    }
}

fun getColor(context: Context, id: Int): Int = context.getColor(id)

/**
 * Not cancellable: back and outside taps leave it open, and its single button runs okAction.
 */
fun showAlertDialog(activity: Activity, title: String, message: String, ok: String, okAction: () -> Unit) {
    AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
        .setPositiveButton(ok) { _, _ -> okAction() }.show()
}

fun showAlertDialog(activity: Activity, title: String, message: String, ok: String, cancel: String, okAction: () -> Unit, cancelAction: () -> Unit) {
    AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
        .setPositiveButton(ok) { _, _ -> okAction() }.setNegativeButton(cancel) { _, _ -> cancelAction() }.show()
}

/**
 * Needed because this extension compiles to the same JVM signature as the top-level
 * showAlertDialog, which takes Activity as its first parameter.
 */
@JvmName("showAlertDialogOn")
fun Activity.showAlertDialog(title: String, message: String, ok: String, okAction: () -> Unit) =
    showAlertDialog(this, title, message, ok, okAction)

/** Fades view from alpha from to to over durationMs, starting after startOffsetMs, and keeps the end state. */
fun setAlphaAnimation(view: View, from: Float, to: Float, durationMs: Long, startOffsetMs: Long) {
    // A view animation: only the drawing changes and the view's alpha property stays as it was;
    // fillAfter holds the last frame.
    view.startAnimation(AlphaAnimation(from, to).apply {
        duration = durationMs
        startOffset = startOffsetMs
        fillAfter = true
    })
}
