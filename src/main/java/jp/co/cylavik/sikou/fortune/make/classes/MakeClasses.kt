/*
 * Builds the menu rows, result sub-menus and icon-ad strip in code. Sizes given in dp go through
 * convertDpToPixel, text sizes are in sp, and each view that a RelativeLayout rule may point at
 * takes an id from IdManager.newId. Prices come from priceText, which depends on the monthly
 * contract. Pictures arrive later through loadImage's background request.
 */
package jp.co.cylavik.sikou.fortune.make.classes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import jp.co.cylavik.sikou.fortune.Prefix
import jp.co.cylavik.sikou.fortune.R
import jp.co.cylavik.sikou.fortune.commons.CommonMethods
import jp.co.cylavik.sikou.fortune.commons.getColor
import jp.co.cylavik.sikou.fortune.model.IdManager
import jp.co.cylavik.sikou.fortune.model.PreferencesManager
import jp.co.cylavik.sikou.fortune.model.RealmManager
import jp.co.cylavik.sikou.fortune.model.realm.ContentsInfoParams
import jp.co.cylavik.sikou.fortune.model.realm.PreResultParams
import jp.co.cylavik.sikou.fortune.model.realm.ResultSubMenuParams

/**
 * Text size is in sp, so it follows the user's font-size setting.
 */
fun makeText(context: Context, text: String, sizeSp: Float, color: Int): TextView = TextView(context).apply {
    this.text = text
    setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
    setTextColor(color)
}

/** A text laid out in a RelativeLayout: size (w, h), and rule to anchorId unless both are 0. */
fun makeText(context: Context, text: String, sizeSp: Float, color: Int, size: Point, anchorId: Int, rule: Int): TextView =
    makeText(context, text, sizeSp, color).apply {
        layoutParams = RelativeLayout.LayoutParams(size.x, size.y).apply {
            // Both 0 means no rule; any other pair places the text by rule relative to anchorId.
            if (anchorId != 0 || rule != 0) addRule(rule, anchorId)
        }
    }

/**
 * Truncates: 8 dp at density 2.0 gives 16 px, and 7 dp at density 1.5 gives 10 rather than 10.5.
 */
fun convertDpToPixel(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density).toInt()

/** size scaled to scale times the display's width, keeping its aspect ratio. */
fun calculationWebViewFitIncreaseWidth(context: Context, scale: Float, size: Point): Point {
    val width = (context.resources.displayMetrics.widthPixels * scale).toInt()
    // Integer math, so size.x must not be 0. Example: a 1080 px wide display, scale 0.5 and a
    // 300×200 size give 540×360.
    return Point(width, width * size.y / size.x)
}

/** The price a user pays: the member price with a monthly contract, else the list price. */
private fun priceText(spm: PreferencesManager, contentsInfo: ContentsInfoParams): String =
    (if (CommonMethods.isMonthlyContracted(spm)) contentsInfo.price else contentsInfo.oldPrice) + "円"

/**
 * A menu item's title: its name, its price (or 無料 / 鑑定済み) when isShowPrice, and its caption
 * unless isTitleOnly. A tap runs onTap.
 */
fun makeMenuTitle(spm: PreferencesManager, activity: Activity, idManager: IdManager, contentsInfo: ContentsInfoParams, width: Int,
                  isShowPrice: Boolean, purchased: Boolean, isTitleOnly: Boolean, marginLeft: Int, marginTop: Int, onTap: () -> Unit): RelativeLayout {
    val layout = RelativeLayout(activity)
    // A width of 0 or less stretches to the parent; only the left and top margins are set.
    layout.layoutParams = ViewGroup.MarginLayoutParams(if (width > 0) width else ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        .apply { setMargins(marginLeft, marginTop, 0, 0) }
    val padding = convertDpToPixel(activity, 8f)
    layout.setPadding(padding, padding, padding, padding)
    val name = makeText(activity, contentsInfo.name.replace("<br>", "\n"), 17f, Color.WHITE,
        Point(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), 0, 0)
    // The price is anchored below this id, so it has to be set before the price is built.
    name.id = idManager.newId
    layout.addView(name)
    if (isShowPrice) {
        // Order decides: an already appraised item shows the done label even when it is free, and
        // only a price of exactly "0" counts as free.
        val label = when {
            purchased -> "鑑定済み"
            contentsInfo.price == "0" -> "無料"
            else -> priceText(spm, contentsInfo)
        }
        val price = makeText(activity, label, 14f, getColor(activity, R.color.colorAccent),
            Point(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT), name.id, RelativeLayout.BELOW)
        // Besides sitting below the name, the price is then pinned to the right edge.
        price.id = idManager.newId
        (price.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        layout.addView(price)
    }
    if (!isTitleOnly && contentsInfo.caption != "") {
        // The caption is anchored below the view whose id idManager.beforeId gives, not below a
        // view held here.
        val caption = makeText(activity, contentsInfo.caption.replace("<br>", "\n"), 13f, getColor(activity, R.color.preResultTextColor),
            Point(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), idManager.beforeId, RelativeLayout.BELOW)
        caption.id = idManager.newId
        layout.addView(caption)
    }
    // The whole row takes the tap, not only the name.
    layout.setOnClickListener { onTap() }
    return layout
}

/**
 * One sub-menu of a result: its title, its image, the lock text, and its body unless locked. In a
 * trial, sub-menus from index Prefix.partlyMaxIndexNumber on are locked behind a buy button; a
 * recommendation's preview gets a button to its menu. Both buttons run onTap.
 */
fun makeSubMenu(activity: Activity, spm: PreferencesManager, idManager: IdManager, contentsInfo: ContentsInfoParams, preResult: PreResultParams,
                resultSubMenu: ResultSubMenuParams, lockText: String, isAdditional: Boolean, isTrial: Boolean, isRecommend: Boolean,
                onTap: () -> Unit): View {
    val layout = LinearLayout(activity)
    layout.orientation = LinearLayout.VERTICAL
    val padding = convertDpToPixel(activity, 8f)
    layout.setPadding(padding, padding, padding, padding)
    // An empty title in the result falls back to the pre-result's sub-menu title.
    val title = resultSubMenu.title.ifEmpty { preResult.subMenuTitle }
    layout.addView(makeText(activity, title.replace("<br>", "\n"), 16f, getColor(activity, R.color.colorAccent)).apply { id = idManager.newId })
    if (resultSubMenu.imageUrl != "") {
        val image = ImageView(activity)
        image.id = idManager.newId
        loadImage(activity, image, resultSubMenu.imageUrl)
        // A 96 dp square that stays empty until loadImage's request returns.
        layout.addView(image, LinearLayout.LayoutParams(convertDpToPixel(activity, 96f), convertDpToPixel(activity, 96f)))
    }
    // The lock text appears whenever it is non-empty, locked or not.
    if (lockText != "") {
        layout.addView(makeText(activity, lockText, 14f, Color.RED).apply { id = idManager.newId })
    }
    // The test uses resultSubMenu.id, not a position in any list. In a trial, a sub-menu whose id
    // is at least Prefix.partlyMaxIndexNumber is locked, and a recommendation never is.
    val locked = isTrial && !isRecommend && resultSubMenu.id >= Prefix.partlyMaxIndexNumber
    if (!locked && resultSubMenu.body != "") {
        layout.addView(makeText(activity, resultSubMenu.body.replace("<br>", "\n"), 14f, Color.WHITE).apply { id = idManager.newId })
    }
    // Recommendations take the view-menu text; locked sub-menus take the continue text with the
    // price.
    if (locked || isRecommend) {
        val button = Button(activity)
        button.id = idManager.newId
        button.text = if (isRecommend) "このメニューを見る" else "続きを読む（" + priceText(spm, contentsInfo) + "）"
        button.setOnClickListener { onTap() }
        layout.addView(button)
    }
    return layout
}

/** A row of the icon ads; a tap opens the app's store page. */
fun makeIconAd(idManager: IdManager, realmManager: RealmManager, activity: Activity): HorizontalScrollView {
    val scrollView = HorizontalScrollView(activity)
    val row = LinearLayout(activity)
    val size = convertDpToPixel(activity, 60f)
    // One cell per ad, in the order realmManager.iconAd gives them.
    realmManager.iconAd.forEach { iconAd ->
        val cell = LinearLayout(activity)
        cell.orientation = LinearLayout.VERTICAL
        cell.id = idManager.newId
        val icon = ImageView(activity)
        loadImage(activity, icon, Prefix.iconAdImageUrl(iconAd.projectName))
        cell.addView(icon, LinearLayout.LayoutParams(size, size))
        cell.addView(makeText(activity, iconAd.name, 11f, Color.WHITE))
        // Only the ad's packageName goes into the store address; its name is just the label under
        // the icon.
        cell.setOnClickListener {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + iconAd.packageName)))
        }
        row.addView(cell)
    }
    scrollView.addView(row)
    return scrollView
}

/** Shows the picture at url in imageView, fetched off the main thread. */
fun loadImage(context: Context, imageView: ImageView, url: String) {
    // The error callback does nothing, so a failed or undecodable image leaves imageView as it
    // was. The url is rewritten by serverProperty like any other request.
    CommonMethods.request(url, null, { BitmapFactory.decodeByteArray(it, 0, it.size) }, { imageView.setImageBitmap(it) }, {})
}
