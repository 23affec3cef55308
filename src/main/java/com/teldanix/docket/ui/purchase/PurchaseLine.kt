package com.teldanix.docket.ui.purchase

import com.teldanix.docket.ui.order.LineDraft

/** A purchase line has exactly the fields and subtotal of an order line. */
typealias PurchaseLine = LineDraft
