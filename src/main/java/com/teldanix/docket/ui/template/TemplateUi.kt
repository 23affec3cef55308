package com.teldanix.docket.ui.template

import com.teldanix.docket.data.api.Template

// ============================================================================
// 模板
// ============================================================================

internal data class TemplateUi(
    val loading: Boolean = true,
    val items: List<Template> = emptyList(),
    val error: String? = null,
)
