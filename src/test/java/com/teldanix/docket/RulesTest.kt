/*
 * Pins down formatAmount and LineDraft.subtotal directly, with no app or server. formatAmount
 * groups thousands, rounds to two places, keeps the sign, shows null or blank as 0.00 and passes
 * other text through. subtotal multiplies quantity by unit price and rounds half up.
 */
package com.teldanix.docket

import com.teldanix.docket.ui.common.formatAmount
import com.teldanix.docket.ui.order.LineDraft
import org.junit.Assert.assertEquals
import org.junit.Test

/** The money rules the order and purchase screens rest on. */
class RulesTest {
    @Test
    fun formatAmountGroupsRoundsAndKeepsTheSign() {
        assertEquals("119,599.74", formatAmount("119599.74"))
        assertEquals("1,234,567.00", formatAmount("1234567"))
        assertEquals("-1,234.50", formatAmount("-1234.5"))
        // 1234.565 becomes 1,234.57, so a third decimal of 5 rounds up.
        assertEquals("1,234.57", formatAmount("1234.565"))
        assertEquals("999.00", formatAmount("999"))
    }

    @Test
    fun formatAmountShowsBlankAsZeroAndTextAsIs() {
        assertEquals("0.00", formatAmount(null))
        assertEquals("0.00", formatAmount("  "))
        assertEquals("面议", formatAmount("面议"))
    }

    @Test
    fun lineSubtotalRoundsHalfUpAndTreatsBadInputAsZero() {
        // 3 × 19.995 = 59.985, which rounds half up to 59.99.
        assertEquals("59.99", LineDraft(quantity = "3", unitPrice = "19.995").subtotal().toPlainString())
        assertEquals("30.00", LineDraft(quantity = "1.5", unitPrice = "20").subtotal().toPlainString())
        // An unparseable quantity or a blank price gives 0.00 rather than an error.
        assertEquals("0.00", LineDraft(quantity = "abc", unitPrice = "20").subtotal().toPlainString())
        assertEquals("0.00", LineDraft(quantity = "2", unitPrice = "").subtotal().toPlainString())
    }
}
