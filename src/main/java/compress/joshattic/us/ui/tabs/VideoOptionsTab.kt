/*
 * Renders the video settings screen for a compressor, where the user picks a target output size, a
 * codec, a resolution and a frame rate. Every choice is read from CompressorUiState and sent back
 * through a CompressorViewModel setter. The size slider keeps its own local value and a dragging
 * flag, so that the ViewModel's updates cannot move the thumb while the user drags. During a drag
 * it sends delayed preview values, and it commits the final size on release. The resolution chips
 * compare targets in terms of the source's short side, whatever the orientation.
 */
package compress.joshattic.us.ui.tabs

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import compress.joshattic.us.R
import compress.joshattic.us.model.CompressorUiState
import compress.joshattic.us.ui.components.SelectionChip
import compress.joshattic.us.viewmodel.CompressorViewModel

/**
 * Chips and the slider's range take their selected state from the state parameter, so a tap shows
 * as selected only once a new state with the changed field is passed back in.
 */
@Composable
fun VideoOptionsTab(
    state: CompressorUiState,
    viewModel: CompressorViewModel
) {
    val hapticFeedback = LocalHapticFeedback.current
    val scrollState = rememberScrollState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(scrollState)
            .padding(horizontal = 24.dp, vertical = 24.dp)
    ) {
        // 1. Output Size Slider
        Text(stringResource(R.string.advanced_options), modifier = Modifier.padding(bottom = 12.dp), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        
        // Not keyed, so state.targetSizeMb is read only on first composition; later outside
        // changes reach the slider only through the sync effect below.
        val sliderValue = remember { mutableFloatStateOf(state.targetSizeMb) }
        // Track whether the user is actively dragging the slider.
        // While dragging we must NOT let the ViewModel's setTargetSizePreview feed back
        // into the slider, otherwise the position jumps.
        val isDragging = remember { mutableStateOf(false) }

        // Sync external state into the slider ONLY when not dragging
        LaunchedEffect(state.targetSizeMb) {
            // Runs only when state.targetSizeMb changes, so an incoming value that arrives
            // mid-drag is dropped and is not reapplied unless the value changes again.
            if (!isDragging.value) {
                sliderValue.floatValue = state.targetSizeMb
            }
        }
        
        // Push logarithmic slider changes directly to viewmodel preview (while sliding)
        LaunchedEffect(sliderValue.floatValue) {
            if (isDragging.value) {
                // Each new slider value restarts this effect and cancels the pending delay, so a
                // preview goes out only after the value has held still for 80 ms.
                kotlinx.coroutines.delay(80L)
                viewModel.setTargetSizePreview(sliderValue.floatValue)
            }
        }
        
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(stringResource(R.string.target_size), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
            Text(
                text = if (sliderValue.floatValue >= 1024f) {
                    // Locale.US keeps a dot as the decimal separator; for example 1536 MB shows as
                    // "1.50 GB" and 700 MB as "700.0 MB".
                    String.format(java.util.Locale.US, "%.2f GB", sliderValue.floatValue / 1024f)
                } else {
                    String.format(java.util.Locale.US, "%.1f MB", sliderValue.floatValue)
                },
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium
            )
        }

        // Converts the source size from bytes to MB, using 100 when the size is unknown (0), and
        // widens the range to cover the current slider and state values; for example 52,428,800
        // bytes gives 50 MB, and the floor is 1 MB.
        val maxTargetMb = maxOf(if (state.originalSize > 0) state.originalSize / (1024f * 1024f) else 100f, sliderValue.floatValue, state.targetSizeMb, 1f)
        val minTargetMb = 0.5f

        // Logarithmic Mapping for perfect slider scaling and full use of range!
        fun mapSliderToSize(val01: Float, minMb: Float, maxMb: Float): Float {
            // Snaps the last half percent of travel to the exact maximum, so that rounding cannot
            // keep the top value out of reach.
            if (val01 >= 0.995f) return maxMb
            // Exponential mapping, size = min·(max/min)^val01; with a range of 0.5..50 MB the
            // midpoint 0.5 gives 0.5·√100 = 5 MB.
            val size = minMb * kotlin.math.exp(kotlin.math.ln(maxMb / minMb) * val01)
            return when {
                // Rounds to steps of 0.1, 0.5, 1, 5 or 10 MB by magnitude, so 137.3 MB becomes
                // round(27.46)·5 = 135 MB; the coerce keeps the rounded value inside the range.
                size < 2.5f -> kotlin.math.round(size * 10f) / 10f
                size < 10f -> kotlin.math.round(size * 2f) / 2f
                size < 50f -> kotlin.math.round(size)
                size < 200f -> kotlin.math.round(size / 5f) * 5f
                else -> kotlin.math.round(size / 10f) * 10f
            }.coerceIn(minMb, maxMb)
        }

        fun mapSizeToSlider(size: Float, minMb: Float, maxMb: Float): Float {
            // Inverse of mapSliderToSize, with sizes below the minimum clamped to position 0; for
            // example 5 MB in 0.5..50 gives ln 10 / ln 100 = 0.5.
            val coerced = size.coerceAtLeast(minMb)
            return (kotlin.math.ln(coerced / minMb) / kotlin.math.ln(maxMb / minMb)).coerceIn(0f, 1f)
        }

        // Falls back to the middle of the track when the slider value is not positive.
        val currentSliderNorm = if (maxTargetMb > minTargetMb && sliderValue.floatValue > 0f) {
            mapSizeToSlider(sliderValue.floatValue, minTargetMb, maxTargetMb)
        } else {
            0.5f
        }

        // Remember the slider callbacks so they are only recreated when their inputs change.
        val onSliderMove = remember(maxTargetMb, hapticFeedback) {
            { sliderNorm: Float ->
                isDragging.value = true
                val rawSize = mapSliderToSize(sliderNorm, minTargetMb, maxTargetMb)
                // The haptic tick fires only when the rounded size actually changes, so it marks
                // rounding steps rather than every pixel of movement.
                if (sliderValue.floatValue != rawSize) {
                    sliderValue.floatValue = rawSize
                    hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                }
            }
        }
        // The lambda reads sliderValue when it is called, so it commits the latest dragged size
        // even though it is not keyed on that state.
        val onSliderDone = remember(viewModel, hapticFeedback) {
            {
                isDragging.value = false
                viewModel.setTargetSize(sliderValue.floatValue)
                hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
            }
        }

        // The slider works on a normalized 0..1 track, and its position is recomputed from
        // sliderValue on every recomposition.
        Slider(
            value = currentSliderNorm,
            onValueChange = onSliderMove,
            valueRange = 0f..1f,
            steps = 0,
            onValueChangeFinished = onSliderDone
        )
        
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // The labels run from left to right in the same order as the sizes, from small to
            // large.
            Text(stringResource(R.string.slider_less_space), color = MaterialTheme.colorScheme.secondary, style = MaterialTheme.typography.labelSmall)
            Text(stringResource(R.string.slider_balanced), color = MaterialTheme.colorScheme.secondary, style = MaterialTheme.typography.labelSmall)
            Text(stringResource(R.string.slider_high_quality), color = MaterialTheme.colorScheme.secondary, style = MaterialTheme.typography.labelSmall)
        }
        
        Spacer(Modifier.height(16.dp))

        // 2. Video Codec
        Text(stringResource(R.string.encoding), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
        Row(
            modifier = Modifier.padding(top = 8.dp).horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Known MIME types get friendly labels; any other type shows its subtype in upper
            // case, for example "video/mp4v-es" becomes "MP4V-ES".
            state.supportedCodecs.forEach { codec ->
                val codecName = when (codec) {
                    "video/avc" -> stringResource(R.string.h264_compat)
                    "video/hevc" -> stringResource(R.string.h265_efficient)
                    "video/av01" -> stringResource(R.string.av1_high_efficiency)
                    else -> codec.substringAfter("/").uppercase()
                }
                val isSelected = state.videoCodec == codec
                // Keyed on codec so that each chip's lambda selects its own codec even if the list
                // order changes.
                val handleSelect = remember(hapticFeedback, viewModel, codec) {
                    {
                        hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                        viewModel.setVideoCodec(codec)
                    }
                }
                SelectionChip(
                    selected = isSelected,
                    onClick = handleSelect,
                    label = codecName
                )
            }
        }

        Spacer(Modifier.height(16.dp))

        // 3. Resolution Toggles
        Text(stringResource(R.string.resolution), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
        
        val res8k = stringResource(R.string.res_8k)
        val res4k = stringResource(R.string.res_4k)
        val res2k = stringResource(R.string.res_2k)
        val res1080p = stringResource(R.string.res_1080p)
        val res720p = stringResource(R.string.res_720p)
        val res540p = stringResource(R.string.res_540p)
        val res480p = stringResource(R.string.res_480p)
        val resThreeQuarters = stringResource(R.string.res_three_quarters)
        val resHalf = stringResource(R.string.res_half)
        val resQuarter = stringResource(R.string.res_quarter)

        val baseResolutions = listOf(
            4320 to res8k,
            2160 to res4k,
            1440 to res2k,
            1080 to res1080p,
            720 to res720p,
            540 to res540p,
            480 to res480p
        )
        
        // The short side of the source, which is 0 while the dimensions are unknown.
        val origMinSide = minOf(state.originalWidth, state.originalHeight)
        val isSourcePortrait = state.originalHeight > state.originalWidth
        
        // Target resolution expressed on the source's short side
        val displayTargetResolution = if (isSourcePortrait && state.originalWidth > 0 && state.originalHeight > 0 && state.targetResolutionHeight > 0) {
            ((state.targetResolutionHeight.toLong() * state.originalWidth) / state.originalHeight).toInt()
        } else if (state.targetResolutionHeight > 0) {
            state.targetResolutionHeight
        } else {
            origMinSide
        }

        Row(
            modifier = Modifier.padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Visible resolutions, recomputed only when the source dimensions change
            val visibleResolutions = remember(state.originalWidth, state.originalHeight) {
                // Offers only sizes below the short side. For 1920x1080 the fractions are 810, 540
                // and 270; after the filter, the stable sort and distinctBy keep 810, 720, 540
                // (the fixed 540p entry, which comes first), 480 and 270.
                val sourceMinSide = minOf(state.originalWidth, state.originalHeight)
                val fractionalChips = listOf(
                    (0.75 * sourceMinSide).toInt() to resThreeQuarters,
                    (0.50 * sourceMinSide).toInt() to resHalf,
                    (0.25 * sourceMinSide).toInt() to resQuarter
                )
                (baseResolutions + fractionalChips)
                    .filter { it.first > 0 && it.first < sourceMinSide }
                    .sortedByDescending { it.first }
                    .distinctBy { it.first }
            }

            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Original resolution, labelled by the source's short side
                val originalLabel = "${stringResource(R.string.original)} • ${origMinSide}p"
                // Shown as selected when no target is set (0) or when the target equals the source
                // height. Tapping it sends the short side.
                SelectionChip(
                    selected = state.targetResolutionHeight == state.originalHeight || state.targetResolutionHeight == 0,
                    onClick = remember(hapticFeedback, viewModel, origMinSide) {
                        {
                            hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                            viewModel.setResolution(origMinSide)
                        }
                    },
                    label = originalLabel
                )
                
                // Each chip is selected when the target, converted to the short side, equals its
                // value.
                visibleResolutions.forEach { (h, label) ->
                    SelectionChip(
                        selected = displayTargetResolution == h,
                        onClick = remember(hapticFeedback, viewModel, h) {
                            {
                                hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                                viewModel.setResolution(h)
                            }
                        },
                        label = label
                    )
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        // 4. FPS Toggles
        Text(stringResource(R.string.framerate), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
        Row(
            modifier = Modifier.padding(top = 8.dp).horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The label truncates the source rate, so 29.97 is shown as 29.
            SelectionChip(
                selected = state.targetFps == 0, // 0 means use original
                onClick = remember(hapticFeedback, viewModel) {
                    {
                        hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                        viewModel.setFps(0)
                    }
                },
                label = "${stringResource(R.string.original)} • ${state.originalFps.toInt()}"
            )
            // The chip stays visible but disabled for sources slower than 50 fps.
            SelectionChip(
                selected = state.targetFps == 60,
                onClick = remember(hapticFeedback, viewModel) {
                    {
                        hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                        viewModel.setFps(60)
                    }
                },
                label = stringResource(R.string.fps_60),
                enabled = state.originalFps >= 50f // Only offered for sources at 50 fps or more
            )
            // The 30 fps choice is always enabled, whatever the source rate.
            SelectionChip(
                selected = state.targetFps == 30,
                onClick = remember(hapticFeedback, viewModel) {
                    {
                        hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                        viewModel.setFps(30)
                    }
                },
                label = stringResource(R.string.fps_30)
            )
        }
        
        // Adds trailing space below the last row inside the scrolling column.
        Spacer(Modifier.height(16.dp))
    }
}
