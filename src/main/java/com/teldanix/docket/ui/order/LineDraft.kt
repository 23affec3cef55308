/*
 * Holds one editable order line as raw text and computes its subtotal, which CreateOrderVM sums
 * for the order total.
 */
package com.teldanix.docket.ui.order

import java.math.BigDecimal
import java.math.RoundingMode

/** 单条产品明细草稿 — 创建中编辑用。 */
data class LineDraft(
    val productId: Long? = null,
    val name:      String = "",
    val model:     String = "",
    val unit:      String = "台",
    val quantity:  String = "1",
    val unitPrice: String = "0",
) {
    fun subtotal(): java.math.BigDecimal {
        val q = quantity.toBigDecimalOrNull() ?: java.math.BigDecimal.ZERO
        val p = unitPrice.toBigDecimalOrNull() ?: java.math.BigDecimal.ZERO
        // Unparseable quantity or price counts as zero. For example, "3" × "2.335" = 7.005, which
        // HALF_UP rounds to 7.01.
        return q.multiply(p).setScale(2, java.math.RoundingMode.HALF_UP)
    }
}
