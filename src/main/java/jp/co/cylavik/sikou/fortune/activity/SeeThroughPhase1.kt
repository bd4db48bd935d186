/*
 * Builds a fade-in of four see-through images and runs it when invoked as a ()->Unit. The activity
 * is reached through step.sequence. Images 1 and 2 are loaded by drawable name and both start
 * myAnimator.alpha from 0f to 1f at once. Only image 2's callback does further work: it loads
 * images 3 and 4 and fades them in together.
 */
package jp.co.cylavik.sikou.fortune.activity

import android.widget.ImageView

import jp.co.cylavik.sikou.fortune.R
import jp.co.cylavik.sikou.fortune.commons.MyAnimations

class SeeThroughPhase1(private val step: SeeThroughStep, private val myAnimator: MyAnimations )
    : ()->Unit {
    override fun invoke() {
        // The drawable is found by its name at runtime through getIdentifier, so renaming the
        // resource breaks this only when it runs.
        step.sequence.activity.findViewById<ImageView>(R.id.SeeThroughImg1).setImageResource(step.sequence.activity.resources.getIdentifier("see1", "drawable", step.sequence.activity.packageName))
        // The callback is empty, so nothing waits on image 1. Images 1 and 2 are started in the
        // same pass.
        myAnimator.alpha(step.sequence.activity.findViewById<ImageView>(R.id.SeeThroughImg1), 0f, 1f, 1000, 0, {
        })
        step.sequence.activity.findViewById<ImageView>(R.id.SeeThroughImg2).setImageResource(step.sequence.activity.resources.getIdentifier("see2", "drawable", step.sequence.activity.packageName))
        // Images 3 and 4 fade in after image 2 has finished
        myAnimator.alpha(step.sequence.activity.findViewById<ImageView>(R.id.SeeThroughImg2), 0f, 1f, 1000, 0, {
            step.sequence.activity.findViewById<ImageView>(R.id.SeeThroughImg3).setImageResource(step.sequence.activity.resources.getIdentifier("see3", "drawable", step.sequence.activity.packageName))
            myAnimator.alpha(step.sequence.activity.findViewById<ImageView>(R.id.SeeThroughImg3), 0f, 1f, 1000, 0, {
            })
            // Images 3 and 4 use the same values and empty callbacks, so they start together.
            step.sequence.activity.findViewById<ImageView>(R.id.SeeThroughImg4).setImageResource(step.sequence.activity.resources.getIdentifier("see4", "drawable", step.sequence.activity.packageName))
            myAnimator.alpha(step.sequence.activity.findViewById<ImageView>(R.id.SeeThroughImg4), 0f, 1f, 1000, 0, {
            })
        })
    }
}
