/*
 * Content-type lambda that ignores its argument and always returns null.
 */
package com.ixrivia.cigarmonitor.ui

internal object HomeScreenRestNoContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
