/*
 * Exercises the video configuration flow through the UI, then the view model's planning arithmetic
 * on its own. ConfigTest picks a described 1080p, one-minute video and checks that its probe fills
 * the state. It then drives the preset, video and audio tabs and the target-size warning dialog.
 * CompressionPlanTest calls buildCompressionPlan, setResolution, targetSizeLimits and
 * setTargetSize on a fresh view model, writing _uiState first where a method reads the current
 * state. Preferences are shared state, so a test commits a value before the step that reads it.
 */
package compress.joshattic.us

import android.app.Application
import android.content.Intent
import android.media.MediaFormat
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import compress.joshattic.us.model.CompressorUiState
import compress.joshattic.us.viewmodel.CompressorViewModel
import compress.joshattic.us.viewmodel.CompressorViewModel.Companion.MIB
import compress.joshattic.us.viewmodel.CompressorViewModel.TrackProbe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ConfigTest {
    /**
     * appRule yields a pair: the second half is registered as the JUnit rule through the getter,
     * and the first is the UI handle the tests drive.
     */
    private val app = appRule()
    @get:Rule val rules = app.second
    private val ui get() = app.first

    /**
     * Describes the video as 1920x1080, 60 s long with 1800 frames, so the probe should report
     * 1800 / 60 = 30 fps; returns the picker intent the app built.
     */
    private fun pickHoliday(): Intent {
        val uri = testVideo()
        describeVideo(uri, width = 1920, height = 1080, durationMs = 60_000, frames = 1800)
        return ui.pickVideo(uri)
    }

    @Test
    fun aPickedVideoIsProbedAndOpensTheConfigScreen() {
        val picker = pickHoliday()
        // With no picker mode stored, the app asks for the system photo picker.
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.action)
        val state = ui.viewModel.uiState.value
        assertEquals(listOf(1920, 1080, 60_000L, 30f), listOf(state.originalWidth, state.originalHeight, state.durationMs, state.originalFps))
        assertEquals("holiday.mp4", state.originalName)
        ui.onNodeWithText(string(R.string.quality_preset)).assertIsDisplayed()
        // Going back from the config screen returns to the empty screen with its add-video button.
        ui.onNodeWithContentDescription(string(R.string.back)).performClick()
        ui.onNodeWithContentDescription(string(R.string.add_video_desc)).assertIsDisplayed()
    }

    @Test
    fun theGalleryAppModeAsksForAChooserAndAnUnreadableVideoStaysOnTheEmptyScreen() {
        // Mode 1 selects the gallery-app picker; commit writes synchronously, so the mode is
        // stored before pickVideo reads it.
        prefs.edit().putInt(CompressorViewModel.KEY_PICKER_MODE, 1).commit()
        // A file URI that cannot be opened must leave inputUri null and show the error text
        // carrying that URI.
        val picker = ui.pickVideo(Uri.parse("file:///nowhere.mp4"))
        assertEquals(Intent.ACTION_CHOOSER, picker.action)
        @Suppress("DEPRECATION")
        assertEquals(Intent.ACTION_PICK, (picker.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.action)
        assertNull(ui.viewModel.uiState.value.inputUri)
        ui.onNodeWithText(string(R.string.error_prefix, "file:///nowhere.mp4")).assertIsDisplayed()
    }

    @Test
    fun theTabsSetTheTargetTheVideoAndTheAudio() {
        pickHoliday()
        // substring is needed because the preset's button text holds more than its label.
        ui.tap(string(R.string.preset_medium), substring = true)
        ui.tap(string(R.string.close)) // half of 6 KB is below what a minute needs
        assertEquals(string(R.string.preset_medium), ui.viewModel.uiState.value.selectedPresetLabel)
        ui.tap(string(R.string.tab_video))
        ui.tap(string(R.string.res_720p))
        ui.tap(string(R.string.fps_30))
        ui.tap(string(R.string.tab_audio))
        ui.tap("128 kbps")
        ui.tap(string(R.string.remove_audio))
        val state = ui.viewModel.uiState.value
        assertEquals(listOf(720, 30, 128), listOf(state.targetResolutionHeight, state.targetFps, state.audioBitrateKbps))
        assertTrue(state.removeAudio)
    }

    @Test
    fun aTargetBeyondTheSourceAsksAndEachAnswerDoesWhatItSays() {
        pickHoliday() // 6 KB for a minute: any size preset is beyond it
        // A size preset shows its label and its size with one decimal; 10 MB is above the source,
        // so the warning dialog opens.
        ui.tap("${string(R.string.size_discord)} • 10.0 MB")
        ui.onNodeWithText(string(R.string.target_size_warning_title)).assertIsDisplayed()
        // Accepting the suggestion sets the target to the upper limit from targetSizeLimits and
        // clears the warning.
        ui.tap(string(R.string.accept_suggestion))
        val (minMb, maxMb) = ui.viewModel.targetSizeLimits(ui.viewModel.uiState.value)
        assertEquals(maxMb, ui.viewModel.uiState.value.targetSizeMb)
        assertTrue(minMb > 0f && ui.viewModel.uiState.value.sizeWarning == null)

        ui.tap("${string(R.string.size_email)} • 25.0 MB")
        // Closing the dialog keeps the requested 25 MB as the target.
        ui.tap(string(R.string.close))
        assertEquals(25f, ui.viewModel.uiState.value.targetSizeMb)
        ui.tap("${string(R.string.size_github)} • 10.0 MB")
        // After accept_all, a later preset above the source opens no dialog and keeps its 10 MB as
        // asked.
        ui.tap(string(R.string.accept_all))
        ui.tap("${string(R.string.size_discord)} • 10.0 MB")
        ui.onNodeWithText(string(R.string.target_size_warning_title)).assertDoesNotExist()
        assertEquals(10f, ui.viewModel.uiState.value.targetSizeMb)
    }
}

@RunWith(AndroidJUnit4::class)
class CompressionPlanTest {
    /**
     * The view model is built directly on the application context, with no UI.
     */
    private val viewModel = CompressorViewModel(context as Application)
    private val probe = TrackProbe(durationMs = 60_000, width = 1920, height = 1080, fps = 30f, hasAudio = true)
    /**
     * Clears stored preferences so a flag such as the size cushion never carries over between
     * tests; let {} makes the method return Unit, as JUnit needs a void method.
     */
    @Before fun clearPrefs() = prefs.edit().clear().commit().let {}

    /**
     * A 10 MiB target for a 100 MiB, 60 s source with audio.
     */
    private val state = CompressorUiState(targetSizeMb = 10f, originalSize = 100 * MIB.toLong(), durationMs = 60_000, hasAudio = true)

    @Test
    fun theVideoGetsTheTargetsBitsLessTheAudioWithAFloorAndTheCushion() {
        // The video gets the target bits per second less the audio: 10 × 1,048,576 × 8 / 60 ≈
        // 1,398,101 b/s, minus the default 128,000, gives 1,270,101.
        assertEquals((10 * MIB * 8 / 60.0 - 128_000).toLong(), viewModel.buildCompressionPlan(probe, state).videoBitrate)
        assertEquals((10 * MIB * 8 / 60.0 - 64_000).toLong(), viewModel.buildCompressionPlan(probe, state.copy(audioBitrateKbps = 64)).videoBitrate)
        assertEquals((10 * MIB * 8 / 60.0).toLong(), viewModel.buildCompressionPlan(probe, state.copy(removeAudio = true)).videoBitrate)
        // At 0.5 MiB the budget is about 69,905 b/s, less than the audio alone, so the video is
        // held at MIN_VIDEO_BITRATE and qualityFallback is set.
        val starved = viewModel.buildCompressionPlan(probe, state.copy(targetSizeMb = 0.5f))
        assertEquals(CompressorViewModel.MIN_VIDEO_BITRATE.toLong() to true, starved.videoBitrate to starved.qualityFallback)
        prefs.edit().putBoolean(CompressorViewModel.KEY_SIZE_CUSHION, true).commit()
        // With the cushion on, only 95% of the target is spent: 79,691,776 bits / 60 ≈ 1,328,196,
        // less 128,000, gives 1,200,196.
        assertEquals((10 * MIB * 8 * 0.95 / 60.0 - 128_000).toLong(), viewModel.buildCompressionPlan(probe, state).videoBitrate)
    }

    @Test
    fun resolutionAndFrameRateChangeOnlyDownwards() {
        // In the plan, 0 means the source value is kept.
        fun plan(height: Int, fps: Int) = viewModel.buildCompressionPlan(probe, state.copy(targetResolutionHeight = height, targetFps = fps))
        // Below the 1080p, 30 fps source both requests apply; a height of 721 comes out as 720.
        assertEquals(listOf(720, 24), plan(721, 24).let { listOf(it.outputHeight, it.outputFps) })
        // A height equal to the source and a rate above it both give 0, keeping the source.
        assertEquals(listOf(0, 0), plan(1080, 60).let { listOf(it.outputHeight, it.outputFps) })
        assertEquals(listOf(0, 0), plan(0, 0).let { listOf(it.outputHeight, it.outputFps) })
    }

    @Test
    fun aPortraitSourceKeepsItsHeightForTheChosenShortSide() {
        // setResolution reads the current state, so a portrait 1080x1920 source is written in
        // first.
        viewModel._uiState.value = state.copy(originalWidth = 1080, originalHeight = 1920)
        viewModel.setResolution(720)
        // 720 is taken as the short side: the 1080 width becomes 720, so the stored height is 1920
        // × 720 / 1080 = 1280.
        assertEquals(1280, viewModel.uiState.value.targetResolutionHeight)
    }

    @Test
    fun theSizeLimitsRunFromTheVideosFloorToTheSourceSize() {
        // The floor works out to 228,000 b/s × 60 s = 1,710,000 bytes, about 1.63 MiB; the ceiling
        // is the 100 MiB source.
        val (minMb, maxMb) = viewModel.targetSizeLimits(state)
        assertEquals(1.7f, minMb) // (100 + 128) kbit/s for 60 s, rounded up
        assertEquals(100f, maxMb)
        // setTargetSize checks against the current state, so the fixture is installed first.
        viewModel._uiState.value = state
        viewModel.setTargetSize(1.7f)
        assertNull(viewModel.uiState.value.sizeWarning)
        // Just below the floor the warning suggests the floor; above the source it suggests the
        // source size.
        viewModel.setTargetSize(1.6f)
        assertEquals(1.7f, viewModel.uiState.value.sizeWarning!!.suggestedMb)
        viewModel.setTargetSize(101f)
        assertEquals(100f, viewModel.uiState.value.sizeWarning!!.suggestedMb)
    }
}
