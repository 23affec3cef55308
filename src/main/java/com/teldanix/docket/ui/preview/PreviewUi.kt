package com.teldanix.docket.ui.preview

/** 预览页状态：HTML 由 [OrderRepo]/[PurchaseRepo] 渲染产出 */
data class PreviewUi(
  val loading: Boolean = true,
  val html: String = "",
  val error: String? = null,
)
