/*
 * Content-type function that ignores its item and always returns null.
 */
package com.teldanix.docket.ui.employee

internal object NoContentType : (Any?) -> Any? {

    override fun invoke(item: Any?): Any? {
        return null
    }
}
