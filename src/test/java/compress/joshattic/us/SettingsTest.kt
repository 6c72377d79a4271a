/*
 * Drives the settings screen through the UI and the filename segment editor through the view
 * model. Two AppRule extensions navigate: openSettings taps into nested pages by title, and back
 * presses the system back on the UI thread. SettingsTest checks search, auto-save after a
 * completed export, a video default reaching a newly picked video, and preset add, edit, delete
 * and reset keeping size order. FilenameSegmentsTest checks the drop-target geometry and that
 * segment edits are clamped, kept unique and persisted.
 */
package compress.joshattic.us

import android.app.Application
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.media3.common.MimeTypes
import androidx.media3.transformer.ExportResult
import androidx.test.ext.junit.runners.AndroidJUnit4
import compress.joshattic.us.model.FilenameSegment
import compress.joshattic.us.ui.screens.settings.findClosestSegmentIndex
import compress.joshattic.us.viewmodel.CompressionTransformerListener
import compress.joshattic.us.viewmodel.CompressorViewModel
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Opens settings from its icon, then taps each title in turn to go one page deeper.
 */
fun AppRule.openSettings(vararg titles: String) {
    onNodeWithContentDescription(string(R.string.settings_content_desc)).performClick()
    titles.forEach { tap(it) }
}

fun AppRule.back() {
    // The back press must run on the UI thread; waiting for idle lets the screen recompose before
    // the next assertion.
    runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
    waitForIdle()
}

@RunWith(AndroidJUnit4::class)
class SettingsTest {
    private val app = appRule()
    @get:Rule val rules = app.second
    private val ui get() = app.first
    /**
     * Read on each use, so assertions see the latest list.
     */
    private val presets get() = ui.viewModel.uiState.value.presets

    @Test
    fun searchFindsASettingAndSaysWhenNothingMatches() {
        ui.openSettings()
        // Typing auto-save keeps its setting and hides the presets category.
        ui.onNode(hasSetTextAction()).performTextInput("auto-save")
        ui.onNodeWithText(string(R.string.auto_save_photos_title)).assertIsDisplayed()
        ui.onNodeWithText(string(R.string.tab_presets)).assertDoesNotExist()
        // Text that matches nothing shows the empty message; clearing the search brings the
        // category list back.
        ui.onNode(hasSetTextAction()).performTextReplacement("qwxz")
        ui.onNodeWithText(string(R.string.no_settings_found)).assertIsDisplayed()
        ui.onNodeWithContentDescription(string(R.string.clear_search_desc)).performClick()
        ui.onNodeWithText(string(R.string.category_presets_subtitle)).assertIsDisplayed()
    }

    @Test
    fun autoSaveFromTheGeneralSettingsSavesTheNextCompletedExport() {
        ui.openSettings(string(R.string.general_settings_title), string(R.string.auto_save_photos_title))
        val viewModel = ui.viewModel
        val output = File(context.cacheDir, "done.mp4").apply { writeBytes(ByteArray(100)) }
        // The listener is built by hand around a finished output file, after the auto-save toggle
        // was switched on.
        val listener = CompressionTransformerListener(output, viewModel.uiState.value, viewModel, MimeTypes.VIDEO_H264, true, context, emptyList())
        // onCompleted runs on the UI thread, and the save it triggers finishes asynchronously,
        // hence waitFor.
        ui.runOnUiThread { listener.onCompleted(composition(testVideo()), ExportResult.Builder().build()) }
        waitFor { viewModel.uiState.value.isSaved }
    }

    @Test
    fun aVideoDefaultReachesANewVideoAndItsResetRestoresIt() {
        // Sets 720p as the video default; the two back presses return to the main screen.
        ui.openSettings(string(R.string.tab_video), "720p")
        ui.back()
        ui.back()
        val uri = testVideo()
        describeVideo(uri, width = 1920, height = 1080)
        ui.pickVideo(uri)
        // The stored default applies to the 1080p source picked afterwards.
        assertEquals(720, ui.viewModel.uiState.value.targetResolutionHeight)
        ui.viewModel.clearVideo()
        // After the reset, reloading the same video gives 0, meaning the source height is kept.
        ui.openSettings(string(R.string.tab_video), string(R.string.reset_video_defaults))
        ui.runOnUiThread { ui.viewModel.loadVideo(context, uri) }
        assertEquals(0, ui.viewModel.uiState.value.targetResolutionHeight)
    }

    @Test
    fun presetsAreAddedEditedDeletedAndResetInSizeOrder() {
        // Adds a preset called Huge at 1000 MB; after saving, the list must stay sorted by size.
        ui.openSettings(string(R.string.tab_presets), string(R.string.add_preset))
        ui.onNode(hasSetTextAction() and hasText(string(R.string.preset_label_hint))).performTextReplacement("Huge")
        ui.onNode(hasSetTextAction() and hasText(string(R.string.target_size_mb_hint))).performTextReplacement("1000")
        ui.tap(string(R.string.save_action))
        assertEquals(presets.sortedBy { it.sizeMb }, presets)
        assertEquals("Huge", presets.first { it.sizeMb == 1000f }.label)
        // The first two clickable nodes beside the Huge label, in unmerged-tree order, are taken
        // as its edit and delete buttons; they are captured now and reused after the preset moves.
        val (edit, delete) = List(2) { ui.onAllNodes(hasClickAction() and hasAnySibling(hasText("Huge")), useUnmergedTree = true)[it] }
        edit.performScrollTo().performClick()
        // The edit dialog shows the stored size as 1000.0.
        ui.onNode(hasSetTextAction() and hasText("1000.0")).performTextReplacement("1")
        ui.tap(string(R.string.save_action))
        // At 1 MB the edited preset sorts to the front.
        assertEquals("Huge" to 1f, presets.first().let { it.label to it.sizeMb })
        delete.performScrollTo().performClick()
        // The test clock is advanced 300 ms before the removal is checked.
        ui.mainClock.advanceTimeBy(300)
        assertEquals(null, presets.find { it.label == "Huge" })
        // One more preset is deleted directly, so the reset has something to restore.
        ui.viewModel.deleteTargetSizePreset(presets.first().id)
        ui.tap(string(R.string.reset_presets_to_default))
        // The match is restricted to the dialog, so only its confirm button is clicked.
        ui.onNode(hasText(string(R.string.reset_to_default)) and hasAnyAncestor(isDialog())).performClick()
        assertEquals(CompressorViewModel.DEFAULT_PRESETS.size, presets.size)
        assertEquals(presets.sortedBy { it.sizeMb }, presets)
    }
}

@RunWith(AndroidJUnit4::class)
class FilenameSegmentsTest {
    private val viewModel = CompressorViewModel(context as Application)
    /**
     * Every segment is cast to Token; any other kind would throw.
     */
    private val keys get() = viewModel.uiState.value.filenameSegments.map { (it as FilenameSegment.Token).key }

    @Test
    fun aDropGoesToTheSegmentWhoseCentreIsNearest() {
        // Centres: 0 at (50, 20), 1 at (155, 20), 2 at (50, 70).
        val rects = mapOf(0 to Rect(0f, 0f, 100f, 40f), 1 to Rect(110f, 0f, 200f, 40f), 2 to Rect(0f, 50f, 100f, 90f))
        // (160, 30) is about 11 from centre 1 and about 110 from centre 0.
        assertEquals(1, findClosestSegmentIndex(Offset(160f, 30f), rects))
        // (40, 80) is about 14 from centre 2; with no rectangles, the index defaults to 0.
        assertEquals(2, findClosestSegmentIndex(Offset(40f, 80f), rects))
        assertEquals(0, findClosestSegmentIndex(Offset(40f, 80f), emptyMap()))
    }

    @Test
    fun segmentsAreInsertedOnceMovedAndRemovedAndTheListIsKept() {
        // Clearing preferences makes the reset yield the default original_name, compressed.
        prefs.edit().clear().commit()
        viewModel.resetFilename()
        // Index 2 appends, and 9 is past the end, so it clamps to the end. A second date is
        // ignored because the key is already present.
        viewModel.insertFilenameTokenAt(2, "date")
        viewModel.insertFilenameTokenAt(9, "time")
        viewModel.insertFilenameTokenAt(0, "date")
        assertEquals(listOf("original_name", "compressed", "date", "time"), keys)
        // Moving 3 to 0 gives time, original_name, compressed, date; moving 1 to 9 clamps to the
        // end, sending original_name last.
        viewModel.moveFilenameSegment(3, 0)
        viewModel.moveFilenameSegment(1, 9)
        assertEquals(listOf("time", "compressed", "date", "original_name"), keys)
        viewModel.removeFilenameSegmentAt(1)
        // Index 7 is out of range and removes nothing.
        viewModel.removeFilenameSegmentAt(7)
        assertEquals(listOf("time", "date", "original_name"), keys)
        // A new view model loads the same list, so each edit is written to preferences.
        assertEquals(keys, CompressorViewModel(context as Application).uiState.value.filenameSegments.map { (it as FilenameSegment.Token).key })
    }
}
