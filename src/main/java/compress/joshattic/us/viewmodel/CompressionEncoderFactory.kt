/*
 * Wraps two encoder factories so that each video encoder is requested with the plan's frame rate
 * and the target average bitrate. Color info is dropped for non-HDR input. The primary factory is
 * tried first, and the fallback is used only if the primary throws. Audio always uses the primary
 * factory.
 */
package compress.joshattic.us.viewmodel

import android.media.metrics.LogSessionId
import androidx.media3.common.ColorInfo
import androidx.media3.common.Format
import androidx.media3.transformer.Codec
import androidx.media3.transformer.DefaultEncoderFactory
import compress.joshattic.us.model.CompressorUiState

internal class CompressionEncoderFactory(
    private val primaryEncoderFactory: DefaultEncoderFactory,
    private val plan: CompressorViewModel.CompressionPlan,
    private val currentState: CompressorUiState,
    private val targetBitrate: Long,
    private val fallbackEncoderFactory: DefaultEncoderFactory,
    private val audioPassthrough: Boolean,
) : Codec.EncoderFactory {

    override fun createForAudioEncoding(format: Format, logSessionId: LogSessionId?): Codec {
        return primaryEncoderFactory.createForAudioEncoding(format, logSessionId)
    }

    override fun createForVideoEncoding(format: Format, logSessionId: LogSessionId?): Codec {
        // The plan's rate wins when positive, otherwise the source rate is used. For example,
        // outputFps 30 gives 30f, and outputFps 0 with originalFps 29.97 gives 29.97f. If both are
        // zero, no frame rate is set.
        val targetFps = if (plan.outputFps > 0) plan.outputFps.toFloat() else currentState.originalFps
        val builder = format.buildUpon()
        if (targetFps > 0f) builder.setFrameRate(targetFps)
        builder.setAverageBitrate(targetBitrate.toInt())
        // Drop color info unless the input uses an HDR transfer function
        if (format.colorInfo == null || !ColorInfo.isTransferHdr(format.colorInfo)) {
            builder.setColorInfo(null)
        }
        val constrainedFormat = builder.build()
        // Both factories get the same constrained format, so the fallback encoder sees identical
        // settings.
        return try {
            primaryEncoderFactory.createForVideoEncoding(constrainedFormat, logSessionId)
        } catch (_: Exception) {
            fallbackEncoderFactory.createForVideoEncoding(constrainedFormat, logSessionId)
        }
    }

    /**
     * Passthrough forces false whatever the primary factory reports.
     */
    override fun audioNeedsEncoding(): Boolean =
        !audioPassthrough && primaryEncoderFactory.audioNeedsEncoding()

    override fun videoNeedsEncoding(): Boolean = primaryEncoderFactory.videoNeedsEncoding()
}
