/*
 * Handles the end of an export. On success it records the output size and cumulative savings, and
 * may auto-save the result. On failure it either restarts the compression with H.264 or sets a
 * user-facing error. Both paths set isCompressing to false, which also ends the progress poller's
 * loop.
 */
package compress.joshattic.us.viewmodel

import android.content.Context
import android.media.MediaFormat
import android.net.Uri
import android.os.Build
import androidx.lifecycle.viewModelScope
import androidx.media3.transformer.Composition
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer
import compress.joshattic.us.R
import compress.joshattic.us.model.CompressorUiState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class CompressionTransformerListener(
    private val outputFile: File,
    private val currentState: CompressorUiState,
    private val viewModel: CompressorViewModel,
    private val videoMimeType: String,
    private val allowHevcMuxerFallback: Boolean,
    private val context: Context,
    private val additionalWarnings: List<String>,
) : Transformer.Listener {

    override fun onCompleted(composition: Composition, exportResult: ExportResult) {
        val outputLength = outputFile.length()
        // Only a positive saving is added and persisted. For example, an original of 10,000,000
        // bytes and an output of 4,000,000 adds 6,000,000. A larger output leaves the total
        // unchanged.
        val savedBytes = currentState.originalSize - outputLength
        var totalSaved = viewModel._uiState.value.totalSavedBytes
        if (savedBytes > 0L) {
            totalSaved += savedBytes
            viewModel.prefs.edit().putLong("total_saved_bytes", totalSaved).apply()
        }
        viewModel._uiState.update { state ->
            state.copy(
                isCompressing = false,
                outputUri = Uri.fromFile(outputFile),
                compressedSize = outputLength,
                compressionProgress = 1f,
                totalSavedBytes = totalSaved,
            )
        }

        // Auto-save is attempted only on Android 10 (Q) or later, after the completed state has
        // been published.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
            viewModel._uiState.value.autoSaveToPhotos
        ) {
            viewModel.saveCompressedOutput(viewModel.getApplication())
        }
    }

    override fun onError(
        composition: Composition,
        exportResult: ExportResult,
        exportException: ExportException,
    ) {
        val app = viewModel.getApplication<android.app.Application>()
        val stack = exportException.stackTraceToString()
        // Detected from the stack trace text: an HEVC export whose trace mentions both csd-0 and
        // hvcC.
        val hevcHvccFailure =
            videoMimeType == MediaFormat.MIMETYPE_VIDEO_HEVC &&
            stack.contains("csd-0", ignoreCase = true) &&
            stack.contains("hvcC", ignoreCase = true)
        // The muxer rejected the HEVC codec config, so retry the export with H.264
        if (allowHevcMuxerFallback && hevcHvccFailure) {
            // The failed transformer is dropped and isCompressing is cleared before the restart,
            // which runs on the main dispatcher.
            viewModel.activeTransformer = null
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                viewModel._uiState.update { it.copy(isCompressing = false) }
                // The retry passes allowHevcMuxerFallback = false, so a second such failure goes
                // to the normal error path instead of looping. It keeps the earlier warnings and
                // adds the fallback notice.
                viewModel.startCompression(
                    context = context,
                    targetVideoMimeType = MediaFormat.MIMETYPE_VIDEO_AVC,
                    extraWarnings = additionalWarnings + app.getString(R.string.warning_codec_fallback_h264),
                    allowHevcMuxerFallback = false,
                )
            }
            return
        }
        val isHwUnsupported = exportException.errorCode == ExportException.ERROR_CODE_DECODER_INIT_FAILED ||
            exportException.errorCode == ExportException.ERROR_CODE_ENCODER_INIT_FAILED
        val isDecoderInit = exportException.errorCode == ExportException.ERROR_CODE_DECODER_INIT_FAILED
        val isEncoderInit = exportException.errorCode == ExportException.ERROR_CODE_ENCODER_INIT_FAILED
        val isHuaweiCompat = exportException.errorCode == ExportException.ERROR_CODE_MUXING_FAILED &&
            Build.MANUFACTURER.equals("HUAWEI", ignoreCase = true)

        // The first matching branch wins: manufacturer-specific muxing, then decoder init, then
        // encoder init. Anything else falls back to the exception's own message, or to a generic
        // one.
        val msg = when {
            isHuaweiCompat -> app.getString(R.string.error_huawei_muxer)
            isDecoderInit -> app.getString(R.string.error_decoder_config_unsupported)
            isEncoderInit -> app.getString(R.string.error_encoder_config_unsupported)
            isHwUnsupported -> app.getString(R.string.error_codec_unsupported)
            else -> exportException.localizedMessage ?: app.getString(R.string.error_unknown)
        }
        // The full stack trace is stored as details alongside the short message.
        viewModel._uiState.update { it.copy(isCompressing = false, compressionError = msg, compressionErrorDetails = stack) }
    }
}
