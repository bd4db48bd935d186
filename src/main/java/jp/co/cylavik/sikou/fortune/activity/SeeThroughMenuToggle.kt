/*
 * Shows and hides the list of recommended see-through items on TopActivity. The alpha of
 * topSeeThroughAnimationSelectMenuList is the only open/closed state: 1 means open, anything lower
 * means closed. Opening makes the list opaque and adds one text row and one divider for each code
 * in Prefix.seeThroughRecommendItemcd, with names read through realmManager.getContentsInfo.
 * Closing, whether from the toggle or from tapping a row, makes the list transparent and clears
 * it. A row tap also writes that row's name and index into the seeThroughSelectedMenu button.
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

class SeeThroughMenuToggle(private val activity: TopActivity) : View.OnClickListener {
    override fun onClick(v: View) {

        // Any alpha below 1, including a fade still in progress, counts as closed, so this click
        // opens the list.
        if (activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).alpha>=1f){

            // The button and then the animation area are raised in front of their siblings, so the
            // list no longer covers them once it is transparent.
            activity.findViewById<Button>(R.id.seeThroughSelectedMenu).bringToFront()
            activity.findViewById<RelativeLayout>(R.id.topSeeThroughAnimationArea).bringToFront()
            activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).alpha=0f
            // Clearing and then adding one divider leaves that divider at the top of the list. The
            // next open appends its rows below it.
            activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).removeAllViews()

            val line = View(activity, null)
            // The height of 2 is in raw pixels, not dp.
            val lineParams = LinearLayout.LayoutParams(activity.matchParent, 2)
            line.setBackgroundColor(Color.DKGRAY)
            activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).addView(line, lineParams)

        }else{

            activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).bringToFront()
            activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).alpha=1f

            // Rows are rebuilt from the array on every open. If the array is empty, the list shows
            // only the divider left by the last close.
            for (i in 0 until Prefix.seeThroughRecommendItemcd.size){
                // The lookup runs again for each item on every open. Its name field is used both
                // for the row text and for the button text.
                val contentsInfoParams = activity.realmManager.getContentsInfo(Prefix.appCode, Prefix.seeThroughRecommendItemcd[i])

                //定型文作成
                val tv = makeText(activity,
                    contentsInfoParams.name.replace("<br>", "\n")
                    , 15f, Color.GRAY)
                // Each listener captures its own i and contentsInfoParams, so a tap reports the
                // row it was created for.
                tv.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Select this menu item and close the list
                        if (activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).alpha>=1f){

                            // The <br>-to-newline replacement matches the row text, so the button
                            // shows exactly what the row showed.
                            activity.findViewById<Button>(R.id.seeThroughSelectedMenu).text = contentsInfoParams.name.replace("<br>", "\n")
                            // The tag holds the position i in seeThroughRecommendItemcd, not the
                            // item code, so whoever reads the tag must index that array to get the
                            // code.
                            activity.findViewById<Button>(R.id.seeThroughSelectedMenu).tag = i

                            activity.findViewById<Button>(R.id.seeThroughSelectedMenu).bringToFront()
                            activity.findViewById<RelativeLayout>(R.id.topSeeThroughAnimationArea).bringToFront()
                            activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).alpha=0f
                            activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).removeAllViews()

                        }
                    }
                })

                // 10 dp of padding on each side, converted to pixels for the current screen
                // density.
                tv.setPadding(convertDpToPixel(activity, 10f),
                    convertDpToPixel(activity, 10f),
                    convertDpToPixel(activity, 10f),
                    convertDpToPixel(activity, 10f) )
                activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).addView(tv)

                val line = View(activity, null)
                val lineParams = LinearLayout.LayoutParams(activity.matchParent, 2)
                line.setBackgroundColor(Color.DKGRAY)
                activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).addView(line, lineParams)
            }

        }
    }
}
