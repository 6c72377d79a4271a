/*
 * Handles dragging an existing filename segment chip. On start it records the source index, the
 * token key and a pointer position. Each move adds the drag delta, and on release the segment is
 * either reordered or removed. The MutableState fields are shared with the caller, which also
 * supplies chipRect and dropTargetRect. Source index and key are cleared on both end and cancel,
 * and a cancelled drag neither moves nor removes anything.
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

import compress.joshattic.us.model.FilenameSegment

internal class FilenameSegmentDragHandler(
    private val haptics: HapticFeedback,
    private val index: Int,
    private val segment: FilenameSegment,
    private val draggingSourceIndex: MutableState<Int?>,
    private val draggingTokenKey: MutableState<String?>,
    private val chipRect: MutableState<Rect?>,
    private val draggingOffset: MutableState<Offset>,
    private val segmentRects: Map<Int, Rect>,
    private val onMoveFilenameSegment: (Int, Int) -> Unit,
    private val onRemoveFilenameSegmentAt: (Int) -> Unit,
    private val dropTargetRect: MutableState<Rect?>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The starting position is the chip's top-left plus the touch point inside it. For
        // example, a chip at (100, 40) touched at (10, 5) starts at (110, 45). Each onDrag adds
        // its delta, so dragging by (0, 60) ends at (110, 105), which is then tested against
        // dropTargetRect.
        detectDragGestures(
            onDragStart = { offset ->
                haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                draggingSourceIndex.value = index
                draggingTokenKey.value = (segment as FilenameSegment.Token).key
                draggingOffset.value = (chipRect.value?.topLeft ?: Offset.Zero) + offset
            },
            onDragEnd = {
                val from = draggingSourceIndex.value
                if (from != null) {
                    val dropRect = dropTargetRect.value
                    if (dropRect != null && dropRect.contains(draggingOffset.value)) {
                        // The pointer position is matched against the recorded segmentRects to
                        // pick a target index. Dropping back onto the source index does nothing.
                        val target = findClosestSegmentIndex(draggingOffset.value, segmentRects)
                        if (target != from) {
                            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                            onMoveFilenameSegment(from, target)
                        }
                    } else {
                        // Dropped outside the target area: the segment is removed
                        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                        onRemoveFilenameSegmentAt(from)
                    }
                }
                draggingSourceIndex.value = null
                draggingTokenKey.value = null
            },
            onDragCancel = {
                draggingSourceIndex.value = null
                draggingTokenKey.value = null
            },
            onDrag = { change, dragAmount ->
                change.consume()
                draggingOffset.value += dragAmount
            }
        )
    }
}
