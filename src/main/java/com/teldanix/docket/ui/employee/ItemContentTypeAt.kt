/*
 * Turns a list index into that item's content type; out-of-range indexes throw.
 */
package com.teldanix.docket.ui.employee

internal class ItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
