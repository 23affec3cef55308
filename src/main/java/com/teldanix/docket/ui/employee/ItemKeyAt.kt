package com.teldanix.docket.ui.employee

/** 取 LazyColumn 第 index 项，交给 key 函数算出其 key */
internal class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {

    /**
     * An index outside items throws, and keys must stay unique across items.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
