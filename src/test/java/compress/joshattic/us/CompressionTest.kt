/*
 * Tests the compression path under Robolectric. UI runs pick a test video and then either let a
 * real export fail for lack of codecs or feed a completion straight into
 * CompressionTransformerListener. Rule tests drive the listener's error mapping, the retry from
 * H.265 to H.264, the stop condition of CompressionProgressPoller, and the settings and fallback
 * of CompressionEncoderFactory. Tests write the view model's _uiState directly to set the state
 * that each callback expects. The main looper must be idled or advanced so that posted updates and
 * export progress take effect.
 */
package compress.joshattic.us

import android.app.Application
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.media3.common.C
import androidx.media3.common.ColorInfo
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.transformer.Composition
import androidx.media3.transformer.DefaultEncoderFactory
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.EditedMediaItemSequence
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer
import androidx.test.ext.junit.runners.AndroidJUnit4
import compress.joshattic.us.model.CompressorUiState
import compress.joshattic.us.viewmodel.CompressionEncoderFactory
import compress.joshattic.us.viewmodel.CompressionProgressPoller
import compress.joshattic.us.viewmodel.CompressionTransformerListener
import compress.joshattic.us.viewmodel.CompressorViewModel
import java.io.File
import java.time.Duration
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

/**
 * Wraps one URI in a single-item, single-sequence Composition, the smallest argument that the
 * listener callbacks accept.
 */
fun composition(uri: Uri) = Composition.Builder(EditedMediaItemSequence.Builder(EditedMediaItem.Builder(MediaItem.fromUri(uri)).build()).build()).build()

/** Runs the main looper's clock on until [done] (an export needs the clock to move). */
fun waitFor(done: () -> Boolean) {
    // 1500 rounds of 20 ms of looper time plus a 5 ms real sleep allow about 30 s of simulated
    // time and at least 7.5 s of wall time before the AssertionError.
    repeat(1500) {
        if (done()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(5) // the export's own thread runs in real time
    }
    throw AssertionError("timed out")
}

@RunWith(AndroidJUnit4::class)
class CompressionTest {
    private val app = appRule()
    @get:Rule val rules = app.second
    private val ui get() = app.first

    @Test
    fun aReEncodingExportFailsHereForWantOfCodecsAndShowsTheFailureScreen() {
        val uri = testVideo()
        describeVideo(uri)
        ui.pickVideo(uri)
        ui.tap(string(R.string.start_compression))
        // isCompressing is true right after the tap, before any looper time passes, and the
        // failure then arrives asynchronously.
        assertTrue(ui.viewModel.uiState.value.isCompressing)
        waitFor { ui.viewModel.uiState.value.compressionError != null }
        // waitForIdle lets Compose recompose for the new error state before the failure screen is
        // asserted.
        ui.waitForIdle()
        ui.onNodeWithText(string(R.string.compression_failed_title)).assertIsDisplayed()
        ui.onNodeWithText(ui.viewModel.uiState.value.compressionError!!).assertIsDisplayed()
        ui.tap(string(R.string.error_details))
        ui.onNodeWithText(ui.viewModel.uiState.value.compressionErrorDetails!!).assertIsDisplayed()
    }

    @Test
    fun aCompletedExportShowsTheResultAndItsSavingOutlivesARestart() {
        val uri = testVideo()
        describeVideo(uri)
        ui.pickVideo(uri)
        val viewModel = ui.viewModel
        // The output file holds exactly 1000 bytes, so compressedSize must read 1000 and the
        // saving must equal the input length minus 1000.
        val output = File(context.cacheDir, "out.mp4").apply { writeBytes(ByteArray(1000)) }
        // The completion is delivered while isCompressing is true, the state a running export
        // would be in.
        viewModel._uiState.update { it.copy(isCompressing = true) }
        val listener = CompressionTransformerListener(
            output, viewModel.uiState.value, viewModel, MimeTypes.VIDEO_H264, true, context, emptyList()
        )
        // runOnUiThread calls onCompleted on the main thread, the thread whose work the UI
        // assertions then observe.
        ui.runOnUiThread { listener.onCompleted(composition(uri), ExportResult.Builder().build()) }
        ui.onNodeWithText(string(R.string.compression_complete)).assertIsDisplayed()
        // For example, a 5000-byte input gives a saving of 4000 with a compressedSize of 1000.
        val saved = File(uri.path!!).length() - 1000
        assertEquals(listOf(saved, 1000L), viewModel.uiState.value.let { listOf(it.totalSavedBytes, it.compressedSize) })
        // A new view model reads totalSavedBytes back, which proves the total was stored in
        // preferences and not only held in memory.
        assertEquals(saved, CompressorViewModel(context as Application).uiState.value.totalSavedBytes)
    }
}

@RunWith(AndroidJUnit4::class)
class CompressionRulesTest {
    /**
     * JUnit builds a new instance for each test, but shared preferences outlive it, which is why
     * they are cleared before each test.
     */
    private val viewModel = CompressorViewModel(context as Application)

    /**
     * Wiping preferences keeps persisted values such as the saved-bytes total from leaking between
     * tests, and let {} makes the method return Unit as JUnit requires.
     */
    @Before fun clearPrefs() = prefs.edit().clear().commit().let {}

    /**
     * Builds an ExportException with the given code and passes it through a new listener's
     * onError, carrying "earlier" as an existing warning. It then idles the main looper so that
     * posted state updates take effect before assertions. The exception is returned so that
     * callers can compare its message.
     */
    private fun fail(code: Int, cause: String = "boom", mime: String = MimeTypes.VIDEO_H264, allowRetry: Boolean = true): ExportException {
        val exception = ExportException.createForAssetLoader(RuntimeException(cause), code)
        CompressionTransformerListener(File("x"), viewModel.uiState.value, viewModel, mime, allowRetry, context, listOf("earlier"))
            .onError(composition(Uri.EMPTY), ExportResult.Builder().build(), exception)
        shadowOf(Looper.getMainLooper()).idle()
        return exception
    }

    @Test
    fun eachErrorNamesItsCauseAndKeepsTheStack() {
        val error = { viewModel.uiState.value.compressionError }
        fail(ExportException.ERROR_CODE_DECODER_INIT_FAILED)
        assertEquals(string(R.string.error_decoder_config_unsupported), error())
        fail(ExportException.ERROR_CODE_ENCODER_INIT_FAILED)
        assertEquals(string(R.string.error_encoder_config_unsupported), error())
        val other = fail(ExportException.ERROR_CODE_MUXING_FAILED)
        assertEquals(other.localizedMessage, error())
        assertTrue(viewModel.uiState.value.compressionErrorDetails!!.contains("boom"))
        // With the manufacturer set to HUAWEI, the same muxing code maps to a Huawei-specific
        // message instead of the raw one.
        ShadowBuild.setManufacturer("HUAWEI")
        fail(ExportException.ERROR_CODE_MUXING_FAILED)
        assertEquals(string(R.string.error_huawei_muxer), error())
    }

    @Test
    fun anHevcConfigRejectionRetriesOnceWithH264() {
        val uri = testVideo()
        // The state describes a 1000 ms, 64×48 H.265 source, which is what a retry needs to start
        // a new export.
        viewModel._uiState.value = CompressorUiState(inputUri = uri, durationMs = 1000, originalWidth = 64, originalHeight = 48, videoCodec = MimeTypes.VIDEO_H265)
        // With allowRetry false, the H.265 error ends compression and leaves the codec as H.265.
        fail(ExportException.ERROR_CODE_MUXING_FAILED, "csd-0 missing for hvcC", MimeTypes.VIDEO_H265, allowRetry = false)
        assertEquals(false to MimeTypes.VIDEO_H265, viewModel.uiState.value.isCompressing to viewModel.uiState.value.videoCodec)
        // The error is cleared here so that the later assertNull shows the retry set no error of
        // its own.
        viewModel._uiState.update { it.copy(compressionError = null) }
        // With retry allowed, the same hvcC/csd-0 message starts compression again with H.264,
        // appends the fallback warning after "earlier", and sets no error.
        fail(ExportException.ERROR_CODE_MUXING_FAILED, "csd-0 missing for hvcC", MimeTypes.VIDEO_H265)
        val state = viewModel.uiState.value
        assertEquals(true to MimeTypes.VIDEO_H264, state.isCompressing to state.videoCodec)
        assertEquals(listOf("earlier", string(R.string.warning_codec_fallback_h264)), state.warnings.take(2))
        assertNull(state.compressionError)
        // Cancelling stops the export that the retry started, so it does not keep running after
        // the test.
        viewModel.cancelCompression()
    }

    @Test
    fun thePollerStopsOnceCompressingIsCleared() = runTest {
        viewModel._uiState.update { it.copy(isCompressing = true) }
        // The poller runs on the test scheduler, so advanceTimeBy drives its delays without real
        // waiting.
        val poll = launch { CompressionProgressPoller(viewModel, Transformer.Builder(context).build(), File("x")).poll() }
        advanceTimeBy(1000)
        assertTrue(poll.isActive)
        viewModel._uiState.update { it.copy(isCompressing = false) }
        // The poll has returned within 300 ms of isCompressing being cleared, so it must check the
        // flag at least that often.
        advanceTimeBy(300)
        assertTrue(poll.isCompleted)
    }

    @Test
    fun theEncoderGetsThePlansFrameRateAndBitrateAndHdrColourOnlyWhereHdr() {
        addEncoder(MimeTypes.VIDEO_H264)
        val factory = DefaultEncoderFactory.Builder(context).build()
        val state = CompressorUiState(originalFps = 24f)
        // trackProbe and then buildCompressionPlan derive a plan from a 24 fps state, and encode
        // later overrides only the plan's outputFps.
        val plan = viewModel.buildCompressionPlan(viewModel.trackProbe(state), state)
        // Wraps the default factory in CompressionEncoderFactory with a 50 000 bit/s target and
        // returns the format that the created encoder was configured with.
        fun encode(outputFps: Int, colorInfo: ColorInfo?) = CompressionEncoderFactory(factory, plan.copy(outputFps = outputFps), state, 50_000, factory, false)
            .createForVideoEncoding(
                Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264).setWidth(64).setHeight(48).setColorInfo(colorInfo).build(), null
            ).configurationFormat
        val sdr = encode(15, ColorInfo.SDR_BT709_LIMITED)
        // For SDR input at outputFps 15, the encoder gets 15 fps and the 50 000 bitrate and is
        // given no colour info.
        assertEquals(listOf(15f, 50_000, null), listOf(sdr.frameRate, sdr.averageBitrate, sdr.colorInfo))
        // HDR colour reaches the encoder (which, having no HDR profile here, refuses it), at the source's fps
        val hdr = assertThrows(ExportException::class.java) {
            encode(0, ColorInfo.Builder().setColorTransfer(C.COLOR_TRANSFER_ST2084).setColorSpace(C.COLOR_SPACE_BT2020).build())
        }.message!!
        // The rejection message prints the format that the encoder was handed, so its text proves
        // that 24.0 fps and the BT2020/ST2084 colour were both set.
        assertTrue(hdr.contains("24.0, ColorInfo(BT2020") && hdr.contains("ST2084"))
    }

    @Test
    fun aPrimaryEncoderFailureFallsBackToTheFallbackFactory() {
        addEncoder(MimeTypes.VIDEO_H264)
        // An encoder selector that returns an empty list leaves this factory unable to create any
        // video encoder.
        val none = DefaultEncoderFactory.Builder(context).setVideoEncoderSelector { _ -> com.google.common.collect.ImmutableList.of() }.build()
        val state = CompressorUiState(originalFps = 24f)
        val plan = viewModel.buildCompressionPlan(viewModel.trackProbe(state), state)
        // The failing factory is the primary and a working default factory is the fallback, and
        // encoding still returns a codec.
        val codec = CompressionEncoderFactory(none, plan, state, 40_000, DefaultEncoderFactory.Builder(context).build(), true)
            .createForVideoEncoding(Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264).setWidth(64).setHeight(48).build(), null)
        val format = Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264).setWidth(64).setHeight(48).build()
        // The primary factory alone throws, so the codec above must have come from the fallback.
        assertThrows(ExportException::class.java) { none.createForVideoEncoding(format, null) }
        // The fallback encoder still receives the 40 000 target bitrate.
        assertEquals(40_000, codec.configurationFormat.averageBitrate)
    }
}
