package com.teldanix.docket.ui.employee

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$EmployeeScreenKt` {
    /**
     * Keep each key equal to the number passed to traceEventStart in the same lambda.
     */
    val `lambda$1739542378`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        1739542378,
        false
    ) { _: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C186@6836L12:EmployeeScreen.kt#dnuh16")
        // Bit 0 forces a run. The body is skipped only when bits 0 and 4 read 16, so changed = 16
        // skips, while changed = 17 or 0 runs.
        if (!composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            // Skipping leaves the text emitted last time in place.
            composer.skipToGroupEnd()
        } else {
            // Start and end each check tracing, so the Text call stays between them inside the
            // traced span.
            if (isTraceInProgress()) {
                traceEventStart(
                    1739542378,
                    changed,
                    -1,
                    "com.teldanix.docket.ui.employee.ComposableSingletons\$EmployeeScreenKt.lambda\$1739542378.<anonymous> (EmployeeScreen.kt:186)"
                )
            }
            // Only the first argument carries content; the nulls and zeros fill the remaining
            // positional slots of Text.
            Text("我已记下", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
        Unit
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Without a RowScope the check uses bits 0 and 1. changed = 2 skips, and changed = 3 or 0
     * runs.
     */
    val `lambda$1554506051`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1554506051,
        false
    ) { composer: Composer, changed: Int ->
        sourceInformation(composer, "C157@5538L14:EmployeeScreen.kt#dnuh16")
        if (!composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1554506051, changed, -1, "com.teldanix.docket.ui.employee.ComposableSingletons\$EmployeeScreenKt.lambda\$1554506051.<anonymous> (EmployeeScreen.kt:157)")
            }
            Text("员工初始密码", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
        Unit
    } as Function2<Composer, Int, Unit>

    /**
     * Same skip rule as the first RowScope lambda, with mask 0x11 against 16.
     */
    val `lambda$1545674642`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        1545674642,
        false
    ) { _: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C181@6698L10:EmployeeScreen.kt#dnuh16")
        if (!composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    1545674642,
                    changed,
                    -1,
                    "com.teldanix.docket.ui.employee.ComposableSingletons\$EmployeeScreenKt.lambda\$1545674642.<anonymous> (EmployeeScreen.kt:181)"
                )
            }
            Text("复制", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
        Unit
    } as Function3<RowScope, Composer, Int, Unit>

    val `lambda$1349521498`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        1349521498,
        false
    ) { _: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C289@10896L10:EmployeeScreen.kt#dnuh16")
        if (!composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    1349521498,
                    changed,
                    -1,
                    "com.teldanix.docket.ui.employee.ComposableSingletons\$EmployeeScreenKt.lambda\$1349521498.<anonymous> (EmployeeScreen.kt:289)"
                )
            }
            Text("保存", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
        Unit
    } as Function3<RowScope, Composer, Int, Unit>

    val `lambda$256886296`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        256886296,
        false
    ) { _: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C291@10980L10:EmployeeScreen.kt#dnuh16")
        if (!composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    256886296,
                    changed,
                    -1,
                    "com.teldanix.docket.ui.employee.ComposableSingletons\$EmployeeScreenKt.lambda\$256886296.<anonymous> (EmployeeScreen.kt:291)"
                )
            }
            Text("取消", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
        Unit
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Same skip rule as the other Composer-only lambdas, with mask 3 against 2.
     */
    val `lambda$-376729613`: Function2<Composer, Int, Unit> = composableLambdaInstance(-376729613, false) { composer: Composer, changed: Int ->
        sourceInformation(composer, "C259@9392L12:EmployeeScreen.kt#dnuh16")
        if (!composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-376729613, changed, -1, "com.teldanix.docket.ui.employee.ComposableSingletons\$EmployeeScreenKt.lambda\$-376729613.<anonymous> (EmployeeScreen.kt:259)")
            }
            Text(
                "新增员工",
                null,
                0L,
                null,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                composer,
                6,
                0,
                262142
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
        Unit
    } as Function2<Composer, Int, Unit>

    val `lambda$2058412610`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        2058412610,
        false
    ) { composer: Composer, changed: Int ->
        sourceInformation(composer, "C263@9656L11:EmployeeScreen.kt#dnuh16")
        if (!composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(2058412610, changed, -1, "com.teldanix.docket.ui.employee.ComposableSingletons\$EmployeeScreenKt.lambda\$2058412610.<anonymous> (EmployeeScreen.kt:263)")
            }
            Text("手机号", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
        Unit
    } as Function2<Composer, Int, Unit>

    val `lambda$1302680939`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1302680939,
        false
    ) { composer: Composer, changed: Int ->
        sourceInformation(composer, "C265@9845L10:EmployeeScreen.kt#dnuh16")
        if (!composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1302680939, changed, -1, "com.teldanix.docket.ui.employee.ComposableSingletons\$EmployeeScreenKt.lambda\$1302680939.<anonymous> (EmployeeScreen.kt:265)")
            }
            Text("姓名", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
        Unit
    } as Function2<Composer, Int, Unit>
}
