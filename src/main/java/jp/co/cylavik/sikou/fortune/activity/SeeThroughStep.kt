package jp.co.cylavik.sikou.fortune.activity

/** A step of the see-through sequence, holding the SeeThroughSetup that started it. */
open class SeeThroughStep(val sequence: SeeThroughSetup)
