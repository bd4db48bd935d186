/*
 * Passes itself, a step holding the same SeeThroughSetup, together with the animator to a new
 * SeeThroughPhase1, and runs it at once.
 */
package jp.co.cylavik.sikou.fortune.activity

import jp.co.cylavik.sikou.fortune.commons.MyAnimations

/** Runs when the signboard has faded out: shows the crystal's images (SeeThroughPhase1). */
class SeeThroughFadeOutAction(setup: SeeThroughSetup, private val myAnimator: MyAnimations) : SeeThroughStep(setup), () -> Unit {
    override fun invoke() {
        SeeThroughPhase1(this, myAnimator)()
    }
}
