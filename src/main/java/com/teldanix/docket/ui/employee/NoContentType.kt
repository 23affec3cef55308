package com.teldanix.docket.ui.employee

/**
 * Every item gets null as its content type, so all items share one type.
 */
internal object NoContentType : Function1<Any?, Any?> {

    override fun invoke(item: Any?): Any? {
        return null
    }
}
