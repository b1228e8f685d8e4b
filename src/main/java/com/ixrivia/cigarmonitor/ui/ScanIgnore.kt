package com.ixrivia.cigarmonitor.ui

// The result is ignored.
internal object ScanIgnore : (Boolean) -> Unit {
    /**
     * Both true and false are dropped, so scanning triggers no follow-up.
     */
    override fun invoke(needed: Boolean) {
    }
}
