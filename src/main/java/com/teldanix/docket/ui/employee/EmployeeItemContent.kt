package com.teldanix.docket.ui.employee

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.teldanix.docket.data.api.Employee

/**
 * Draws one employee row per lazy index. items must be the list the lazy list counts.
 */
internal class EmployeeItemContent(
    private val items: List<Employee>,
    private val vm: EmployeeVM,
    private val uiState: State<EmployeeUi>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        var dirty = changed
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Zero scope bits mean the caller left the state unknown, so compare now: 4 means changed,
        // 2 means unchanged.
        if ((changed and 6) == 0) {
            dirty =
                dirty or (if (composer.changed(scope)) 4 else 2)
        }
        // The same applies to index in bits 4–5: 32 means changed, 16 means unchanged.
        if ((changed and 48) == 0) {
            dirty =
                dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skips only when dirty masked by 147 equals 146: scope and index unchanged, bit 7 set and
        // bit 0 clear. changed = 0 with nothing new gives 18, so it still runs.
        if (!composer.shouldExecute(
                (dirty and 147) != 146,
                dirty and 1,
            )
        ) {
            // Returns before startReplaceGroup, so no group is left open.
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                802480018,
                dirty,
                -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
            )
        }
        // index comes from the lazy list, and get throws if it is outside items.
        val employee: Employee = items.get(index)
        composer.startReplaceGroup(-1928955108)
        sourceInformation(
            composer,
            "CN(e)*131@4820L22,131@4772L71:EmployeeScreen.kt#dnuh16",
        )
        // Reading the State during composition recomposes this item whenever isAdmin changes.
        val admin = uiState.value.isAdmin
        // 只在 vm 或员工变化时重建切换状态的回调
        sourceInformationMarkerStart(composer, 1461797782, "CC(remember):EmployeeScreen.kt#9igjgp")
        val invalid = composer.changedInstance(vm) or composer.changed(employee)
        var onToggleStatus = composer.rememberedValue()
        // Empty means nothing is remembered yet, so the first composition always builds the
        // callback.
        if (invalid || onToggleStatus === Composer.Empty) {
            onToggleStatus = ToggleStatusAction(vm, employee)
            composer.updateRememberedValue(onToggleStatus)
        }
        sourceInformationMarkerEnd(composer)
        @Suppress("UNCHECKED_CAST")
        EmployeeRow(employee, admin, onToggleStatus as () -> Unit, composer, 0)
        // Closes the group opened before the remember block; keep the two paired.
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
