/*
 * Handles dragging a token chip into the filename. It tracks the pointer the same way as the
 * segment handler but never sets a source index. On release inside dropTargetRect, it inserts the
 * chip's key as a new segment. Releasing outside the area, or a cancelled drag, only clears
 * draggingTokenKey and adds nothing.
 */
package compress.joshattic.us.ui.screens.settings

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import compress.joshattic.us.model.CompressorUiState

internal class TokenChipDragHandler(
    private val haptics: HapticFeedback,
    private val chip: TokenChipItem,
    private val draggingTokenKey: MutableState<String?>,
    private val chipRect: MutableState<Rect?>,
    private val draggingOffset: MutableState<Offset>,
    private val onInsertFilenameTokenAt: (Int, String) -> Unit,
    private val state: CompressorUiState,
    private val dropTargetRect: MutableState<Rect?>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures(
            onDragStart = { offset ->
                haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                draggingTokenKey.value = chip.key
                draggingOffset.value = (chipRect.value?.topLeft ?: Offset.Zero) + offset
            },
            onDragEnd = {
                val dropRect = dropTargetRect.value
                if (dropRect != null && dropRect.contains(draggingOffset.value)) {
                    // New tokens are appended at the end of the filename
                    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                    // The insert index is the current segment count, read from the state passed in
                    // when this handler was built. For example, three segments give index 3.
                    onInsertFilenameTokenAt(state.filenameSegments.size, chip.key)
                }
                draggingTokenKey.value = null
            },
            onDragCancel = {
                draggingTokenKey.value = null
            },
            onDrag = { change, dragAmount ->
                change.consume()
                draggingOffset.value += dragAmount
            }
        )
    }
}
