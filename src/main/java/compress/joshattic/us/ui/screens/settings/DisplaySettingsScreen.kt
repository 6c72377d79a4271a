/*
 * Renders the general and display settings page and its filename builder. Most rows read
 * SharedPreferences once and write each change straight back through PrefSwitch and PrefChips. The
 * picker mode and output folder are also mirrored in local state, so their subtitles change at
 * once; the folder comes from the document-tree picker and is stored through the view model.
 * FilenameBuilder keeps drag state in remembered holders and hands them to the chip drag handlers,
 * which call the view model to insert, move or remove segments, and the preview line rebuilds the
 * name from the new state.
 */
@file:OptIn(ExperimentalLayoutApi::class)

package compress.joshattic.us.ui.screens.settings

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import compress.joshattic.us.R
import compress.joshattic.us.model.CompressorUiState
import compress.joshattic.us.model.FilenameSegment
import compress.joshattic.us.ui.screens.PICKER_GALLERY_APP
import compress.joshattic.us.ui.screens.PICKER_PHOTO_PICKER
import compress.joshattic.us.viewmodel.CompressorViewModel
import compress.joshattic.us.viewmodel.CompressorViewModel.Companion as Keys

/** The index of the segment whose centre lies nearest to [offset]; 0 where there is none. */
internal fun findClosestSegmentIndex(offset: Offset, segmentRects: Map<Int, Rect>): Int =
    segmentRects.minByOrNull { (_, rect) -> (rect.center - offset).getDistanceSquared() }?.key ?: 0

/**
 * Each entry is a picker mode value, its title and its description. The row subtitle looks the
 * stored mode up here with first, so every mode that can be stored must be listed.
 */
private val PICKER_MODES = listOf(
    Triple(PICKER_PHOTO_PICKER, R.string.video_picker_mode_photo_picker, R.string.video_picker_mode_photo_picker_desc),
    Triple(PICKER_GALLERY_APP, R.string.video_picker_mode_gallery_app, R.string.video_picker_mode_gallery_app_desc),
)

/** The general settings, the display settings and the filename builder. */
@Composable
fun DisplaySettingsScreen(state: CompressorUiState, viewModel: CompressorViewModel, onBack: () -> Unit) {
    val singletons = ComposableSingletonsDisplaySettingsScreen
    val context = LocalContext.current
    val prefs = viewModel.prefs
    // Read from prefs only on first composition. The dialog writes both the pref and this state,
    // so the row updates without a reread.
    var pickerMode by remember { mutableStateOf(prefs.getInt(Keys.KEY_PICKER_MODE, PICKER_PHOTO_PICKER)) }
    var pickerDialog by remember { mutableStateOf(false) }
    // Null means no folder is chosen and saves go to the gallery; otherwise it holds the tree uri
    // as a string, as stored under KEY_OUTPUT_TREE.
    var outputTree by remember { mutableStateOf(prefs.getString(Keys.KEY_OUTPUT_TREE, null)) }
    // A null uri means the user left the picker without choosing, so nothing changes.
    val folderPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri != null) {
            // Persisting read and write access keeps the stored tree uri usable after the app
            // restarts, when saving reopens it from prefs.
            context.contentResolver.takePersistableUriPermission(
                uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
            viewModel.setOutputTree(uri)
            outputTree = uri.toString()
        }
    }
    SettingsScaffold(singletons.titleLambda, singletons.backIconLambda, onBack) {
        Header(stringResource(R.string.header_general_options))
        SettingRow(
            stringResource(R.string.video_picker_setting_title),
            stringResource(PICKER_MODES.first { it.first == pickerMode }.second),
            { pickerDialog = true },
        )
        SwitchRow(stringResource(R.string.auto_save_photos_title), stringResource(R.string.auto_save_photos_subtitle), state.autoSaveToPhotos, viewModel::setAutoSaveToPhotos)
        // The subtitle shows the tree uri's last path segment, or an empty string where it has
        // none.
        SettingRow(
            stringResource(R.string.output_location_title),
            outputTree?.let { stringResource(R.string.output_location_subtitle, Uri.parse(it).lastPathSegment.orEmpty()) }
                ?: stringResource(R.string.output_location_default),
            { folderPicker.launch(null) },
        )
        // The reset row appears only while a folder is set. setOutputTree(null) stores a null
        // string, which SharedPreferences treats as removing the key, so saving falls back to the
        // gallery.
        if (outputTree != null) {
            SettingRow(stringResource(R.string.output_location_reset_title), stringResource(R.string.output_location_reset_subtitle), {
                viewModel.setOutputTree(null)
                outputTree = null
            })
        }
        // When on, buildCompressionPlan aims at 95% of the target size.
        PrefSwitch(prefs, Keys.KEY_SIZE_CUSHION, false, stringResource(R.string.extra_size_cushion_title)) { stringResource(R.string.extra_size_cushion_desc) }
        Header(stringResource(R.string.header_device_workarounds))
        // startCompression reads the chosen string. The muxer choice swaps in the framework muxer,
        // the VBR choice requests constant-bitrate encoding, and the HDR choice forces tone
        // mapping to SDR.
        PrefChips(
            prefs, Keys.KEY_WORKAROUND, Keys.WORKAROUND_NONE,
            listOf(
                Keys.WORKAROUND_NONE to stringResource(R.string.workaround_none),
                Keys.WORKAROUND_HUAWEI_MUXER to stringResource(R.string.workaround_huawei_muxer),
                Keys.WORKAROUND_MEDIATEK_VBR to stringResource(R.string.workaround_mediatek_vbr),
                Keys.WORKAROUND_PIXEL10_HDR to stringResource(R.string.workaround_pixel10_hdr),
            ),
        )
        Header(stringResource(R.string.header_display_options))
        PrefSwitch(prefs, Keys.KEY_SHOW_BITRATE, false, stringResource(R.string.show_bitrate)) { stringResource(R.string.show_bitrate_subtitle) }
        // The subtitle lambda gets the current checked value, so its wording swaps between Mbps
        // and kbps as the switch flips.
        PrefSwitch(prefs, Keys.KEY_BITRATE_MBPS, true, stringResource(R.string.bitrate_unit_mbps)) {
            stringResource(if (it) R.string.bitrate_unit_mbps_subtitle else R.string.bitrate_unit_kbps_subtitle)
        }
        PrefSwitch(prefs, Keys.KEY_SHOW_STORAGE_SAVED, true, stringResource(R.string.show_storage_saved_title)) { stringResource(R.string.show_storage_saved_subtitle) }
        PrefSwitch(prefs, Keys.KEY_SHOW_PRESETS, true, stringResource(R.string.show_target_size_preset_title)) { stringResource(R.string.show_target_size_preset_subtitle) }
        FilenameBuilder(state, viewModel)
        // resetFilename clears the prefix and restores the two default segments.
        OutlinedButton(viewModel::resetFilename, Modifier.padding(vertical = 8.dp), content = singletons.filenameResetLambda)
    }
    // The dialog has no confirm action: tapping a mode saves it and closes at once, while Cancel
    // or dismissal closes without saving.
    if (pickerDialog) {
        AlertDialog(
            onDismissRequest = { pickerDialog = false },
            title = singletons.videoPickerDialogTitleLambda,
            text = {
                Column {
                    PICKER_MODES.forEach { (mode, title, desc) ->
                        SettingRow(stringResource(title), stringResource(desc), {
                            // apply() writes in the background; pickerMode is set as well, so the
                            // row does not wait for the write.
                            prefs.edit().putInt(Keys.KEY_PICKER_MODE, mode).apply()
                            pickerMode = mode
                            pickerDialog = false
                        })
                    }
                }
            },
            confirmButton = singletons.emptyLambda,
            dismissButton = { TextButton({ pickerDialog = false }, content = singletons.cancelLambda) },
        )
    }
}

/** The name's segments, dragged to move or out to remove; the tokens, dragged in to add. */
@Composable
private fun FilenameBuilder(state: CompressorUiState, viewModel: CompressorViewModel) {
    val haptics = LocalHapticFeedback.current
    // Set only while an active segment is dragged. The hint below uses null here to tell a new
    // token being added from a segment being moved.
    val draggingSourceIndex = remember { mutableStateOf<Int?>(null) }
    // Whether any drag is under way is read from this being non-null.
    val draggingTokenKey = remember { mutableStateOf<String?>(null) }
    // The pointer position during a drag. `inside` compares it with the drop area's bounds in root
    // coordinates, so the handlers must keep it in root coordinates too.
    val draggingOffset = remember { mutableStateOf(Offset.Zero) }
    val dropTargetRect = remember { mutableStateOf<Rect?>(null) }
    // Root bounds of each active chip by its index, filled as chips are laid out and handed to the
    // segment drag handler.
    val segmentRects = remember { mutableStateMapOf<Int, Rect>() }
    // Every segment is read as a Token; the view model only ever creates Tokens.
    val keys = state.filenameSegments.map { (it as FilenameSegment.Token).key }
    // loadFilenameSegments drops keys missing from TOKENS, so first always finds a label.
    val label = { key: String -> Keys.TOKENS.first { it.first == key }.second }
    Header(stringResource(R.string.filename_builder_title))
    Text(stringResource(R.string.filename_builder_subtitle), style = MaterialTheme.typography.bodySmall)
    // setFilenamePrefix stores each keystroke, and the state it updates feeds the field back.
    OutlinedTextField(
        state.filenamePrefix, viewModel::setFilenamePrefix, Modifier.fillMaxWidth().padding(vertical = 8.dp),
        label = { Text(stringResource(R.string.filename_prefix_label)) },
        placeholder = { Text(stringResource(R.string.filename_prefix_placeholder)) },
        singleLine = true,
    )
    Text(stringResource(R.string.filename_active_tokens_title))
    val dragging = draggingTokenKey.value != null
    val inside = dropTargetRect.value?.contains(draggingOffset.value) == true
    // The border turns the primary colour while a drag is over the area. The area records its own
    // root bounds for `inside` and for the handlers.
    FlowRow(
        Modifier.fillMaxWidth().heightIn(min = 56.dp)
            .border(1.dp, if (dragging && inside) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline, MaterialTheme.shapes.medium)
            .padding(8.dp)
            .onGloballyPositioned { dropTargetRect.value = it.boundsInRoot() },
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        if (keys.isEmpty()) Text(stringResource(R.string.filename_drag_into_area))
        state.filenameSegments.forEachIndexed { index, segment ->
            val chipRect = remember { mutableStateOf<Rect?>(null) }
            AssistChip(
                onClick = {}, label = { Text(stringResource(label(keys[index]))) },
                modifier = Modifier
                    .onGloballyPositioned { chipRect.value = it.boundsInRoot(); segmentRects[index] = it.boundsInRoot() }
                    .pointerInput(index, segment, FilenameSegmentDragHandler(
                        haptics, index, segment, draggingSourceIndex, draggingTokenKey, chipRect, draggingOffset,
                        segmentRects, viewModel::moveFilenameSegment, viewModel::removeFilenameSegmentAt, dropTargetRect,
                    )),
            )
        }
    }
    // A token drag shows release-to-add inside the area and the drag-in prompt outside. A segment
    // drag shows reorder inside and release-to-remove outside.
    if (dragging) {
        Text(
            stringResource(
                when {
                    draggingSourceIndex.value == null -> if (inside) R.string.filename_drag_release_add else R.string.filename_drag_into_area
                    inside -> R.string.filename_drag_over_reorder
                    else -> R.string.filename_drag_release_remove
                }
            ),
            color = MaterialTheme.colorScheme.primary,
        )
    }
    Text(stringResource(R.string.filename_available_tokens_title), Modifier.padding(top = 8.dp))
    // The tokens not yet in the name, in TOKENS order.
    val available = Keys.TOKENS.filter { it.first !in keys }.map { TokenChipItem(it.first, it.second) }
    if (available.isEmpty()) Text(stringResource(R.string.filename_all_chips_added), style = MaterialTheme.typography.bodySmall)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        available.forEach { chip ->
            val chipRect = remember(chip) { mutableStateOf<Rect?>(null) }
            AssistChip(
                onClick = { viewModel.insertFilenameTokenAt(keys.size, chip.key) }, label = { Text(stringResource(chip.labelRes)) },
                modifier = Modifier
                    .onGloballyPositioned { chipRect.value = it.boundsInRoot() }
                    .pointerInput(chip, state.filenameSegments, TokenChipDragHandler(
                        haptics, chip, draggingTokenKey, chipRect, draggingOffset, viewModel::insertFilenameTokenAt, state, dropTargetRect,
                    )),
            )
        }
    }
    // The preview is rebuilt from the current state on each composition, so date, time and random
    // parts can differ from the name used at save time. With no prefix, the default segments and a
    // source named clip.mov, it reads clip_compressed.mp4.
    Text(stringResource(R.string.filename_preview_label, viewModel.compressedOutputFileName(state)), Modifier.padding(top = 8.dp))
}
