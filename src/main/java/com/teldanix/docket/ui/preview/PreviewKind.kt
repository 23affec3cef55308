package com.teldanix.docket.ui.preview

/** 预览页的单据类型 */
enum class PreviewKind { ORDER, PURCHASE }
