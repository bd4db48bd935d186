/*
 * Shows and hides the list of recommended tarot items on TopActivity. The alpha of
 * topTarotAnimationSelectMenuList is the open/closed flag, and 1 means open. Opening makes the
 * list opaque and adds a size-16 text row and a divider for each code in
 * Prefix.tarotRecommendItemcds, using names from realmManager.getContentsInfo. Closing makes the
 * list transparent and clears it down to one divider. A row tap also copies that row's name and
 * index into topTarotSelectedMenu.
 */
package jp.co.cylavik.sikou.fortune.activity

import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout

import jp.co.cylavik.sikou.fortune.Prefix
import jp.co.cylavik.sikou.fortune.R
import jp.co.cylavik.sikou.fortune.make.classes.convertDpToPixel
import jp.co.cylavik.sikou.fortune.make.classes.makeText

class TarotMenuToggle(private val activity: TopActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // Only full opacity counts as open. A partly faded list is treated as closed and gets
        // reopened.
        if (activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).alpha>=1f){
            // The button and then the animation area are raised in front of their siblings, so the
            // hidden list stops covering them.
            activity.findViewById<Button>(R.id.topTarotSelectedMenu).bringToFront()
            activity.findViewById<RelativeLayout>(R.id.topTarotAnimationArea).bringToFront()
            activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).alpha=0f
            activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).removeAllViews()

            // The divider left here sits at the top of the list, above the rows the next open will
            // append.
            val line = View(activity, null)
            val lineParams = LinearLayout.LayoutParams(activity.matchParent, 2)
            line.setBackgroundColor(Color.DKGRAY)
            activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).addView(line, lineParams)
        }else{
            activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).bringToFront()
            activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).alpha=1f

            // The list is rebuilt on every open. With an empty array, only the leftover divider
            // remains.
            for (i in 0 until Prefix.tarotRecommendItemcds.size){
                val contentsInfoParams = activity.realmManager.getContentsInfo(Prefix.appCode, Prefix.tarotRecommendItemcds[i])

                val tv = makeText(activity,
                    contentsInfoParams.name.replace("<br>", "\n")
                    , 16f, Color.GRAY)
                // The listener captures this row's i and contentsInfoParams.
                tv.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Taps are ignored unless the list is fully opaque, so a row tapped after
                        // closing does nothing.
                        if (activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).alpha>=1f){
                            activity.findViewById<Button>(R.id.topTarotSelectedMenu).text = contentsInfoParams.name.replace("<br>", "\n")
                            // The tag is the index into tarotRecommendItemcds, not the item code.
                            activity.findViewById<Button>(R.id.topTarotSelectedMenu).tag = i

                            activity.findViewById<Button>(R.id.topTarotSelectedMenu).bringToFront()
                            activity.findViewById<RelativeLayout>(R.id.topTarotAnimationArea).bringToFront()
                            activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).alpha=0f
                            activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).removeAllViews()
                        }
                    }
                })

                // 10 dp of padding on each side, converted to pixels.
                tv.setPadding(convertDpToPixel(activity, 10f),
                    convertDpToPixel(activity, 10f),
                    convertDpToPixel(activity, 10f),
                    convertDpToPixel(activity, 10f) )
                activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).addView(tv)

                val line = View(activity, null)
                // The divider height of 2 is raw pixels.
                val lineParams = LinearLayout.LayoutParams(activity.matchParent, 2)
                line.setBackgroundColor(Color.DKGRAY)
                activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).addView(line, lineParams)
            }

        }
    }
}
