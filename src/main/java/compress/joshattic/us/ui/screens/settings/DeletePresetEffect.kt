/*
 * Waits 250 ms, deletes the preset through the callback, then removes its id from the shared
 * deleting set, in that order.
 */
package compress.joshattic.us.ui.screens.settings

import androidx.compose.runtime.MutableState

internal suspend fun deletePresetEffect(
    onDeleteTargetSizePreset: (String) -> Unit,
    idToDelete: String,
    deletingPresetIds: MutableState<Set<String>>
) {
    kotlinx.coroutines.delay(250)
    onDeleteTargetSizePreset(idToDelete)
    deletingPresetIds.value = deletingPresetIds.value - idToDelete
}
