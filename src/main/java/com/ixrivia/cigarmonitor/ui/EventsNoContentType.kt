/*
 * Content-type function that returns null for any input.
 */
package com.ixrivia.cigarmonitor.ui

object EventsNoContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
