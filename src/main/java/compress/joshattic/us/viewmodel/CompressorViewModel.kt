/*
 * Holds the app's whole UI state in one StateFlow, together with all the work that changes it.
 * loadVideo probes a picked video and seeds its options from saved defaults, and the setters
 * adjust those options. startCompression turns the state into a Media3 Transformer export into the
 * cache, followed by a progress poller; saveCompressedOutput then copies the result to the gallery
 * or a chosen folder on the IO dispatcher. Filename segments and target-size presets persist to
 * SharedPreferences, and withoutVideo carries settings and the saved-bytes total across videos.
 * Exporting needs inputUri from loadVideo, and saving needs outputUri from a finished export.
 */
package compress.joshattic.us.viewmodel

import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.content.IntentSender
import android.content.SharedPreferences
import android.media.MediaCodecList
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.audio.ChannelMixingAudioProcessor
import androidx.media3.common.audio.ChannelMixingMatrix
import androidx.media3.effect.FrameDropEffect
import androidx.media3.effect.Presentation
import androidx.media3.transformer.AudioEncoderSettings
import androidx.media3.transformer.Composition
import androidx.media3.transformer.DefaultEncoderFactory
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.EditedMediaItemSequence
import androidx.media3.transformer.Effects
import androidx.media3.transformer.FrameworkMuxer
import androidx.media3.transformer.Transformer
import androidx.media3.transformer.VideoEncoderSettings
import compress.joshattic.us.R
import compress.joshattic.us.model.CompressorUiState
import compress.joshattic.us.model.FilenameSegment
import compress.joshattic.us.model.TargetSizePreset
import compress.joshattic.us.model.TargetSizeWarning
import compress.joshattic.us.utils.DeleteMediaResult
import compress.joshattic.us.utils.deleteMedia
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CompressorViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * One private preferences file, which the settings screens also read and write directly
     * through this property.
     */
    val prefs: SharedPreferences = application.getSharedPreferences("compressor", Context.MODE_PRIVATE)
    /**
     * Built from prefs at construction. The !! rests on getString returning the non-null default
     * when the key is absent.
     */
    internal val _uiState = MutableStateFlow(
        CompressorUiState(
            totalSavedBytes = prefs.getLong("total_saved_bytes", 0L),
            autoSaveToPhotos = prefs.getBoolean(KEY_AUTO_SAVE, false),
            presets = loadTargetSizePresets(),
            filenamePrefix = prefs.getString(KEY_FILENAME_PREFIX, "")!!,
            filenameSegments = loadFilenameSegments(),
        )
    )
    val uiState: StateFlow<CompressorUiState> = _uiState
    /**
     * The running export, kept so cancelCompression can stop it.
     */
    var activeTransformer: Transformer? = null
    /** The file of the last export, kept so that a failed one can still be saved. */
    var lastOutputFile: File? = null
        private set

    data class TrackProbe(val durationMs: Long, val width: Int, val height: Int, val fps: Float, val hasAudio: Boolean)

    data class CompressionPlan(
        val videoBitrate: Long,
        /** 0 keeps the source's height. */
        val outputHeight: Int,
        /** 0 keeps the source's frame rate. */
        val outputFps: Int,
        val videoMimeType: String,
        val audioBitrateKbps: Int,
        val volume: Float,
        val removeAudio: Boolean,
        /** The target left less than MIN_VIDEO_BITRATE for the video, which gets that instead. */
        val qualityFallback: Boolean,
    )

    private val app get() = getApplication<Application>()

    // Picking and probing

    fun loadVideo(context: Context, uri: Uri) {
        val retriever = MediaMetadataRetriever()
        try {
            // Failures here land in the catch below and become errorMsg.
            retriever.setDataSource(context, uri)
            fun meta(key: Int) = retriever.extractMetadata(key)
            val width = meta(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull()
            val height = meta(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull()
            val duration = meta(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
            // A missing size or a non-positive duration aborts the load, since later sums divide
            // by the duration.
            if (width == null || height == null || duration == null || duration <= 0) {
                throw IllegalArgumentException(uri.toString())
            }
            // A rotation of 90 or 270 swaps width and height, so the stored size is as displayed:
            // a 1920×1080 stream rotated 90 is kept as 1080 wide, 1920 high.
            val rotated = (meta(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toIntOrNull() ?: 0) % 180 != 0
            // An unknown frame count gives 0, which makes fps 0 below.
            val frames = meta(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT)?.toLongOrNull() ?: 0L
            // The uri's last path segment serves as the name, and for file uris the file length as
            // the size, until the content query supplies a display name and size.
            var name = uri.lastPathSegment ?: "video"
            var size = if (uri.scheme == "file") File(uri.path!!).length() else 0L
            context.contentResolver.query(uri, null, null, null, null)?.use { c ->
                if (c.moveToFirst()) {
                    c.getColumnIndex(OpenableColumns.DISPLAY_NAME).takeIf { it >= 0 }?.let { name = c.getString(it) }
                    c.getColumnIndex(OpenableColumns.SIZE).takeIf { it >= 0 }?.let { size = c.getLong(it) }
                }
            }
            val codecs = supportedCodecs()
            // Average rate from frames over duration: 1800 frames in 60,000 ms gives 30.
            val fps = frames * 1000f / duration
            // Null when the stored id matches no preset.
            val preset = _uiState.value.presets.find { it.id == prefs.getString(KEY_DEFAULT_PRESET, "") }
            _uiState.update {
                // withoutVideo first drops every field of the previous video. The codec is the
                // saved default when an encoder supports it, else the first supported one, else
                // AVC. Without a preset, the target is the ratio's share of the source, rounded to
                // 0.1: 200 MiB at 50 gives 100.0.
                withoutVideo(it).copy(
                    inputUri = uri, originalName = name, originalSize = size, durationMs = duration,
                    originalWidth = if (rotated) height else width, originalHeight = if (rotated) width else height,
                    originalFps = fps, originalBitrate = meta(MediaMetadataRetriever.METADATA_KEY_BITRATE)?.toIntOrNull() ?: 0,
                    hasAudio = meta(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) == "yes",
                    isHdr = HdrInputChecker(this, context, uri).check(), supportedCodecs = codecs,
                    videoCodec = prefs.getString(KEY_DEFAULT_CODEC, null)?.takeIf { c -> c in codecs }
                        ?: codecs.firstOrNull() ?: MediaFormat.MIMETYPE_VIDEO_AVC,
                    audioBitrateKbps = prefs.getInt(KEY_DEFAULT_AUDIO_BITRATE, 0),
                    volume = prefs.getInt(KEY_DEFAULT_VOLUME, 100) / 100f,
                    removeAudio = prefs.getBoolean(KEY_DEFAULT_MUTE, false),
                    targetSizeMb = preset?.sizeMb ?: roundMb(size / MIB * prefs.getInt(KEY_DEFAULT_SIZE_RATIO, 50) / 100f),
                    selectedPresetLabel = preset?.label,
                )
            }
            // Applied after the update, so setResolution sees the new dimensions. Only values from
            // 1 up to below the short side count, so 1080 is skipped on a 1080p source but applied
            // to a 2160p one.
            prefs.getInt(KEY_DEFAULT_RESOLUTION, 0).takeIf { it in 1 until minOf(width, height) }?.let { setResolution(it) }
            // 30 always applies; 60 only when the source runs at 50 fps or more.
            prefs.getInt(KEY_DEFAULT_FPS, 0).takeIf { it == 30 || (it == 60 && fps >= 50f) }?.let { setFps(it) }
        } catch (e: Exception) {
            _uiState.update { it.copy(errorMsg = app.getString(R.string.error_prefix, e.message ?: app.getString(R.string.error_unknown))) }
        } finally {
            // Released on every path, including the early throw.
            retriever.release()
        }
    }

    /** True where the video's colour transfer is HDR (PQ or HLG). */
    fun isHdr(context: Context, uri: Uri): Boolean {
        // The colour-transfer key needs Android 11, so older versions report no HDR; any failure
        // also counts as not HDR.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return false
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, uri)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COLOR_TRANSFER)?.toIntOrNull() in
                setOf(MediaFormat.COLOR_TRANSFER_ST2084, MediaFormat.COLOR_TRANSFER_HLG)
        } catch (_: Exception) {
            false
        } finally {
            retriever.release()
        }
    }

    /** Every video type that an encoder here takes, with all codecs on; else the three offered. */
    fun supportedCodecs(): List<String> {
        // Types are gathered from every encoder and deduplicated. Unless all codecs are enabled,
        // only the offered ones present here remain, in OFFERED_CODECS order.
        val types = videoEncoders().map { it.second }.distinct()
        return if (prefs.getBoolean(KEY_ALL_CODECS, false)) types else OFFERED_CODECS.filter { it in types }
    }

    /** Name, type and whether it is hardware, for each video encoder. */
    fun videoEncoders(): List<Triple<String, String, Boolean>> =
        MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.filter { it.isEncoder }.flatMap { info ->
            info.supportedTypes.filter { it.startsWith("video/") }.map {
                // Hardware acceleration can be queried only from Android 10; earlier it reads
                // false.
                Triple(info.name, it, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && info.isHardwareAccelerated)
            }
        }

    fun setAllCodecsEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_ALL_CODECS, enabled).apply()
        // Only the list changes; a videoCodec already chosen stays as it is.
        _uiState.update { it.copy(supportedCodecs = supportedCodecs()) }
    }

    /** [state] with only what outlives a video: the settings and the running total. */
    private fun withoutVideo(state: CompressorUiState) = CompressorUiState(
        totalSavedBytes = state.totalSavedBytes, autoSaveToPhotos = state.autoSaveToPhotos, presets = state.presets,
        filenamePrefix = state.filenamePrefix, filenameSegments = state.filenameSegments,
    )

    fun clearVideo() = _uiState.update(::withoutVideo)

    // Options

    fun setTargetSizePreview(sizeMb: Float) = _uiState.update { it.copy(targetSizeMb = sizeMb) }

    /** Sets the target and, where the source can't reach it or doesn't need it, asks first. */
    fun setTargetSize(sizeMb: Float, presetLabel: String? = null) {
        _uiState.update { state ->
            val (minMb, maxMb) = targetSizeLimits(state)
            // A warning is only possible once duration and source size are known. acceptAllSizes
            // suppresses it, and withoutVideo does not carry that flag to the next video.
            val outside = state.durationMs > 0 && state.originalSize > 0 && (sizeMb < minMb || sizeMb > maxMb)
            state.copy(
                targetSizeMb = sizeMb,
                selectedPresetLabel = presetLabel,
                sizeWarning = if (outside && !state.ignoreSizeWarnings) {
                    // The suggestion is the nearest limit: 0.5 against limits of 1.7 and 80
                    // suggests 1.7.
                    TargetSizeWarning(sizeMb, sizeMb.coerceIn(minMb, maxMb), minMb, maxMb)
                } else null,
            )
        }
    }

    /** The smallest target that leaves the video MIN_VIDEO_BITRATE, and the source's own size. */
    fun targetSizeLimits(state: CompressorUiState): Pair<Float, Float> {
        // Example: 60 s with kept audio and no chosen bitrate needs 228,000 bit/s. That is
        // 1,710,000 bytes, or 1.631 MiB, which rounds up at one decimal to 1.7.
        val bitsPerSecond = MIN_VIDEO_BITRATE + audioBitsPerSecond(state)
        val minMb = kotlin.math.ceil(bitsPerSecond * state.durationMs / 8000.0 / MIB * 10).toFloat() / 10f
        // The upper limit is the source's size, but never below the lower one.
        return minMb to maxOf(minMb, state.originalSize / MIB)
    }

    /**
     * Runs setTargetSize again with the suggestion, which also clears the preset label.
     */
    fun acceptSizeSuggestion() = _uiState.value.sizeWarning?.let { setTargetSize(it.suggestedMb) }

    fun acceptAllSizes() = _uiState.update { it.copy(sizeWarning = null, ignoreSizeWarnings = true) }

    fun dismissSizeWarning() = _uiState.update { it.copy(sizeWarning = null) }

    fun setVideoCodec(mimeType: String) = _uiState.update { it.copy(videoCodec = mimeType) }

    /** [shortSide] is the output's short side; the state keeps the output's height. */
    fun setResolution(shortSide: Int) = _uiState.update {
        // For a portrait source the short side is the width, so the height is scaled: 720 on
        // 1080×1920 stores 1280. Long maths keeps the product from overflowing, and a zero width
        // counts as not portrait.
        val portrait = it.originalHeight > it.originalWidth && it.originalWidth > 0
        it.copy(targetResolutionHeight = if (portrait) (shortSide.toLong() * it.originalHeight / it.originalWidth).toInt() else shortSide)
    }

    fun setFps(fps: Int) = _uiState.update { it.copy(targetFps = fps) }

    fun setAudioBitrate(kbps: Int) = _uiState.update { it.copy(audioBitrateKbps = kbps) }

    fun setVolume(volume: Float) = _uiState.update { it.copy(volume = volume) }

    fun setRemoveAudio(remove: Boolean) = _uiState.update { it.copy(removeAudio = remove) }

    fun setAutoSaveToPhotos(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_AUTO_SAVE, enabled).apply()
        _uiState.update { it.copy(autoSaveToPhotos = enabled) }
    }

    private fun audioBitsPerSecond(state: CompressorUiState): Int = when {
        // Muted or silent video adds nothing. A chosen bitrate counts as given; otherwise the
        // source audio is taken to need ASSUMED_AUDIO_BITRATE.
        !state.hasAudio || state.removeAudio -> 0
        state.audioBitrateKbps > 0 -> state.audioBitrateKbps * 1000
        else -> ASSUMED_AUDIO_BITRATE
    }

    fun trackProbe(state: CompressorUiState) =
        TrackProbe(state.durationMs, state.originalWidth, state.originalHeight, state.originalFps, state.hasAudio)

    /** Video bitrate from the target size and duration, less the audio; the output's height and fps. */
    fun buildCompressionPlan(probe: TrackProbe, state: CompressorUiState): CompressionPlan {
        // The cushion takes 5% off the target.
        val cushion = if (prefs.getBoolean(KEY_SIZE_CUSHION, false)) 0.95 else 1.0
        val seconds = probe.durationMs / 1000.0
        val audio = if (probe.hasAudio) audioBitsPerSecond(state) else 0
        // Example: 10 MiB over 60 s with assumed audio gives 10,485,760 × 8 / 60 − 128,000 ≈
        // 1,270,101 bit/s, or ≈ 1,200,196 with the cushion.
        val videoBitrate = (state.targetSizeMb * MIB * 8 * cushion / seconds - audio).toLong()
        // The bitrate never goes below MIN_VIDEO_BITRATE. A height is used only below the source's
        // and is rounded down to even, so 721 becomes 720. A frame rate is used only below the
        // source's, or when the source's is unknown. qualityFallback compares the value before the
        // floor.
        return CompressionPlan(
            videoBitrate = maxOf(videoBitrate, MIN_VIDEO_BITRATE.toLong()),
            outputHeight = state.targetResolutionHeight.takeIf { it in 1 until probe.height }?.let { it / 2 * 2 } ?: 0,
            outputFps = state.targetFps.takeIf { it > 0 && (probe.fps <= 0f || it < probe.fps) } ?: 0,
            videoMimeType = state.videoCodec,
            audioBitrateKbps = state.audioBitrateKbps,
            volume = state.volume,
            removeAudio = state.removeAudio || !probe.hasAudio,
            qualityFallback = videoBitrate < MIN_VIDEO_BITRATE,
        )
    }

    // Compression

    fun startCompression(
        context: Context,
        targetVideoMimeType: String,
        extraWarnings: List<String> = emptyList(),
        allowHevcMuxerFallback: Boolean = true,
    ) {
        // The chosen codec is copied into the state that everything below reads.
        val state = _uiState.value.copy(videoCodec = targetVideoMimeType)
        val input = state.inputUri ?: return
        // A missing input or a running export makes this a no-op.
        if (state.isCompressing) return
        val plan = CompressionPlanBuilder(this, trackProbe(state), state).buildPlan()
        val workaround = prefs.getString(KEY_WORKAROUND, WORKAROUND_NONE)
        val warnings = extraWarnings.toMutableList()
        if (plan.qualityFallback) warnings += app.getString(R.string.warning_quality_fallback)
        // HDR input is tone-mapped to SDR when encoding to AVC or under the HDR workaround;
        // otherwise HDR is kept.
        val toneMap = state.isHdr &&
            (workaround == WORKAROUND_PIXEL10_HDR || targetVideoMimeType == MediaFormat.MIMETYPE_VIDEO_AVC)
        if (toneMap) warnings += app.getString(R.string.warning_hdr_tone_mapped)

        // Named by the clock, in the cache. It is set as lastOutputFile before starting, so
        // keepFailedOutput can reach a partial file.
        val outputFile = File(app.cacheDir, "compressed_${System.currentTimeMillis()}.mp4")
        lastOutputFile = outputFile
        // Volume is applied as a constant-gain mixing matrix for mono and for stereo, each scaled
        // by the volume. At 1, no processor is added.
        val audioProcessors = if (plan.volume != 1f) {
            listOf(ChannelMixingAudioProcessor().apply {
                for (channels in 1..2) {
                    putChannelMixingMatrix(ChannelMixingMatrix.createForConstantGain(channels, channels).scaleBy(plan.volume))
                }
            })
        } else emptyList()
        // Resizing and frame dropping are added only when the plan sets them.
        val videoEffects = listOfNotNull(
            plan.outputHeight.takeIf { it > 0 }?.let { Presentation.createForHeight(it) },
            plan.outputFps.takeIf { it > 0 }?.let { FrameDropEffect.createDefaultFrameDropEffect(it.toFloat()) },
        )
        val item = EditedMediaItem.Builder(MediaItem.fromUri(input))
            .setRemoveAudio(plan.removeAudio)
            .setEffects(Effects(audioProcessors, videoEffects))
            .build()
        val composition = Composition.Builder(EditedMediaItemSequence.Builder(item).build())
            .setHdrMode(if (toneMap) Composition.HDR_MODE_TONE_MAP_HDR_TO_SDR_USING_OPEN_GL else Composition.HDR_MODE_KEEP_HDR)
            .build()
        // Builds two factories, one without encoder fallback and one with it, and both go to
        // CompressionEncoderFactory. The VBR workaround asks for constant bitrate, and an audio
        // bitrate is requested only when one was chosen.
        fun encoders(fallback: Boolean) = DefaultEncoderFactory.Builder(app)
            .setRequestedVideoEncoderSettings(
                VideoEncoderSettings.Builder().setBitrate(plan.videoBitrate.toInt()).apply {
                    if (workaround == WORKAROUND_MEDIATEK_VBR) setBitrateMode(android.media.MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR)
                }.build()
            )
            .apply {
                if (plan.audioBitrateKbps > 0) {
                    setRequestedAudioEncoderSettings(AudioEncoderSettings.Builder().setBitrate(plan.audioBitrateKbps * 1000).build())
                }
            }
            .setEnableFallback(fallback)
            .build()
        // audioPassthrough holds only when neither an audio bitrate nor a volume change is asked
        // for; the muxer workaround swaps in the framework muxer.
        val transformer = Transformer.Builder(app)
            .setVideoMimeType(targetVideoMimeType)
            .setEncoderFactory(
                CompressionEncoderFactory(
                    encoders(false), plan, state, plan.videoBitrate, encoders(true),
                    audioPassthrough = plan.audioBitrateKbps == 0 && plan.volume == 1f,
                )
            )
            .apply { if (workaround == WORKAROUND_HUAWEI_MUXER) setMuxerFactory(FrameworkMuxer.Factory()) }
            .addListener(
                CompressionTransformerListener(outputFile, state, this, targetVideoMimeType, allowHevcMuxerFallback, context, warnings)
            )
            .build()
        activeTransformer = transformer
        // The state is reset for the new run, clearing the last run's errors, output and warnings,
        // before start is called.
        _uiState.update {
            it.copy(
                videoCodec = targetVideoMimeType, isCompressing = true, compressionProgress = 0f, currentOutputSize = 0L,
                compressionError = null, compressionErrorDetails = null, warnings = warnings, outputUri = null,
                isSaved = false, errorMsg = null,
            )
        }
        transformer.start(composition, outputFile.path)
        // The poller runs in viewModelScope, so it stops when the view model is cleared.
        viewModelScope.launch { CompressionProgressPoller(this@CompressorViewModel, transformer, outputFile).poll() }
    }

    fun cancelCompression() {
        activeTransformer?.cancel()
        activeTransformer = null
        _uiState.update { it.copy(isCompressing = false, compressionProgress = 0f) }
    }

    fun dismissError() = _uiState.update { it.copy(compressionError = null, compressionErrorDetails = null) }

    /** Takes the failed export's file, as far as it got, to the result screen. */
    fun keepFailedOutput() {
        // Only a file with some bytes is offered; length() is 0 for a missing file.
        val file = lastOutputFile?.takeIf { it.length() > 0 } ?: return
        _uiState.update { it.copy(outputUri = Uri.fromFile(file), compressedSize = file.length(), compressionError = null) }
    }

    // Saving

    fun saveCompressedOutput(context: Context) {
        val state = _uiState.value
        val output = state.outputUri ?: return
        // A second call while saving is ignored; the gallery path clears the flag in its finally.
        if (state.isSaving) return
        _uiState.update { it.copy(isSaving = true, errorMsg = null) }
        // The application context goes to the background work, so no activity is held.
        val appCtx = context.applicationContext
        viewModelScope.launch(Dispatchers.IO) {
            val tree = prefs.getString(KEY_OUTPUT_TREE, null)
            // A chosen folder takes precedence over the gallery.
            if (tree != null) saveToCustomTree(appCtx, Uri.parse(tree), output, state) else saveToGallery(appCtx, output, state)
        }
    }

    /** Copies the compressed file into Movies through MediaStore, reporting failures in errorMsg. */
    private fun saveToGallery(appCtx: Context, compressedUri: Uri, currentState: CompressorUiState) {
        try {
            // The output is a file uri, so its path names the cache file.
            val file = File(compressedUri.path!!)
            if (!file.exists()) {
                _uiState.update { it.copy(errorMsg = app.getString(R.string.error_file_lost)) }
                return
            }
            val values = ContentValues().apply {
                put(MediaStore.Video.Media.DISPLAY_NAME, compressedOutputFileName(currentState))
                put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // RELATIVE_PATH exists from Android 10; before that, the entry takes the
                    // default location.
                    put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES)
                }
            }
            val entry = appCtx.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
            if (entry == null) {
                _uiState.update { it.copy(errorMsg = app.getString(R.string.error_gallery_entry)) }
                return
            }
            appCtx.contentResolver.openOutputStream(entry)?.use { out -> file.inputStream().use { it.copyTo(out) } }
            _uiState.update { it.copy(isSaved = true) }
        } catch (e: Exception) {
            // Any exception becomes errorMsg.
            _uiState.update { it.copy(errorMsg = app.getString(R.string.error_save_failed, e.message)) }
        } finally {
            // Also runs after the early returns, so isSaving is always cleared.
            _uiState.update { it.copy(isSaving = false) }
        }
    }

    fun setOutputTree(treeUri: Uri?) {
        // A null uri stores a null string, which SharedPreferences treats as removing the key.
        prefs.edit().putString(KEY_OUTPUT_TREE, treeUri?.toString()).apply()
    }

    /** The name built from the filename segments (the defaults where there are none), as .mp4. */
    fun compressedOutputFileName(state: CompressorUiState): String {
        val now = Date()
        // Undoes setResolution for portrait: a stored height of 1280 on 1080×1920 gives 720.
        // Without a target, it is the source's short side.
        val shortSide = if (state.targetResolutionHeight > 0 && state.originalHeight > state.originalWidth) {
            (state.targetResolutionHeight.toLong() * state.originalWidth / state.originalHeight).toInt()
        } else state.targetResolutionHeight.takeIf { it > 0 } ?: minOf(state.originalWidth, state.originalHeight)
        // The real size after export, else the target. In the bitrate token, bytes × 8 over
        // milliseconds gives kbit/s: 10 MiB over 60,000 ms is 1398kbps.
        val bytes = if (state.compressedSize > 0) state.compressedSize.toDouble() else (state.targetSizeMb * MIB).toDouble()
        // An empty segment list falls back to the defaults, and tokens that yield null are left
        // out.
        val parts = state.filenameSegments.ifEmpty { DEFAULT_SEGMENTS }.mapNotNull { segment ->
            when ((segment as FilenameSegment.Token).key) {
                "original_name" -> state.originalName.substringBeforeLast('.')
                "compressed" -> "compressed"
                "date" -> SimpleDateFormat("yyyyMMdd", Locale.US).format(now)
                "time" -> SimpleDateFormat("HHmmss", Locale.US).format(now)
                "resolution" -> "${shortSide}p"
                "bitrate" -> state.durationMs.takeIf { it > 0 }?.let { "${(bytes * 8 / it).roundToInt()}kbps" }
                "framerate" -> "${if (state.targetFps > 0) state.targetFps else state.originalFps.roundToInt()}fps"
                "encoding" -> state.videoCodec.substringAfter('/')
                "audio_bitrate" -> state.audioBitrateKbps.takeIf { it > 0 }?.let { "${it}kbps" }
                "audio_status" -> if (state.removeAudio || !state.hasAudio) "muted" else "audio"
                "preset" -> state.selectedPresetLabel
                "random" -> UUID.randomUUID().toString().take(6)
                else -> null
            }
        }
        // The prefix comes first, blank parts are dropped, and the rest are joined by underscores:
        // prefix trip with source clip.mov gives trip_clip_compressed.
        val name = (listOf(state.filenamePrefix) + parts).filter { it.isNotBlank() }.joinToString("_")
        // An all-blank name becomes compressed, and each of \ / : * ? " < > | becomes an
        // underscore.
        return name.ifEmpty { "compressed" }.replace(Regex("[\\\\/:*?\"<>|]"), "_") + ".mp4"
    }

    // Filename builder

    private fun loadFilenameSegments(): List<FilenameSegment> =
        prefs.getString(KEY_FILENAME_SEGMENTS, null)?.split(',')?.filter { key -> TOKENS.any { it.first == key } }
            ?.map { FilenameSegment.Token(it) } ?: DEFAULT_SEGMENTS

    private fun saveFilenameSegments(segments: List<FilenameSegment>) {
        _uiState.update { it.copy(filenameSegments = segments) }
        // The state updates first; prefs hold the keys joined by commas.
        prefs.edit().putString(KEY_FILENAME_SEGMENTS, segments.joinToString(",") { (it as FilenameSegment.Token).key }).apply()
    }

    /** Adds a token that the name doesn't hold yet, at [index] (clamped to the list). */
    fun insertFilenameTokenAt(index: Int, key: String) {
        val segments = _uiState.value.filenameSegments
        if (segments.any { (it as FilenameSegment.Token).key == key }) return
        // A key already present is ignored. The index is clamped, so 99 appends.
        saveFilenameSegments(segments.toMutableList().apply { add(index.coerceIn(0, size), FilenameSegment.Token(key)) })
    }

    fun moveFilenameSegment(from: Int, to: Int) {
        val segments = _uiState.value.filenameSegments.toMutableList()
        if (from !in segments.indices) return
        // The target position counts in the list after removal: moving 0 to 2 in [a, b, c] gives
        // [b, c, a].
        segments.add(to.coerceIn(0, segments.size - 1), segments.removeAt(from))
        saveFilenameSegments(segments)
    }

    fun removeFilenameSegmentAt(index: Int) {
        val segments = _uiState.value.filenameSegments
        // An index outside the list changes nothing.
        if (index in segments.indices) saveFilenameSegments(segments.filterIndexed { i, _ -> i != index })
    }

    fun setFilenamePrefix(prefix: String) {
        prefs.edit().putString(KEY_FILENAME_PREFIX, prefix).apply()
        _uiState.update { it.copy(filenamePrefix = prefix) }
    }

    fun resetFilename() {
        setFilenamePrefix("")
        saveFilenameSegments(DEFAULT_SEGMENTS)
    }

    // Target-size presets

    private fun defaultPresets(): List<TargetSizePreset> = DEFAULT_PRESETS.map { (id, label, size) ->
        TargetSizePreset(id, app.getString(label), size)
    }

    private fun loadTargetSizePresets(): List<TargetSizePreset> {
        // Stored JSON that is absent, empty or unreadable gives the defaults, and each load path
        // sorts with its own comparator.
        val json = prefs.getString(KEY_PRESETS, null) ?: return defaultPresets().sortedWith(LoadUnsavedTargetSizePresetsComparator())
        return try {
            val array = JSONArray(json)
            // A missing field throws JSONException, which discards the whole stored list in favour
            // of the defaults.
            val presets = (0 until array.length()).map { i ->
                array.getJSONObject(i).let { TargetSizePreset(it.getString("id"), it.getString("label"), it.getDouble("sizeMb").toFloat()) }
            }
            if (presets.isEmpty()) {
                defaultPresets().sortedWith(LoadEmptyTargetSizePresetsComparator())
            } else {
                presets.sortedWith(LoadSavedTargetSizePresetsComparator())
            }
        } catch (_: JSONException) {
            defaultPresets().sortedWith(LoadUnreadableTargetSizePresetsComparator())
        }
    }

    private fun saveTargetSizePresets(presets: List<TargetSizePreset>) {
        // The state updates first, then the whole list is rewritten as a JSON array of id, label
        // and sizeMb.
        _uiState.update { it.copy(presets = presets) }
        val array = JSONArray()
        presets.forEach { array.put(JSONObject().put("id", it.id).put("label", it.label).put("sizeMb", it.sizeMb.toDouble())) }
        prefs.edit().putString(KEY_PRESETS, array.toString()).apply()
    }

    /**
     * Each new preset gets a random UUID as its id.
     */
    fun addTargetSizePreset(label: String, sizeMb: Float) = saveTargetSizePresets(
        (_uiState.value.presets + TargetSizePreset(UUID.randomUUID().toString(), label, sizeMb))
            .sortedWith(AddTargetSizePresetComparator())
    )

    fun updateTargetSizePreset(id: String, label: String, sizeMb: Float) = saveTargetSizePresets(
        _uiState.value.presets.map { if (it.id == id) it.copy(label = label, sizeMb = sizeMb) else it }
            .sortedWith(TargetSizePresetComparator())
    )

    fun deleteTargetSizePreset(id: String) = saveTargetSizePresets(
        _uiState.value.presets.filter { it.id != id }.sortedWith(DeleteTargetSizePresetComparator())
    )

    fun resetTargetSizePresets() {
        // Removing the key makes the next load fall back to the defaults, matching what the state
        // now shows.
        prefs.edit().remove(KEY_PRESETS).apply()
        _uiState.update { it.copy(presets = defaultPresets().sortedWith(ResetTargetSizePresetsComparator())) }
    }

    // Deleting the original

    fun deleteOriginal(context: Context, onRequiresIntentSender: (IntentSender) -> Unit) {
        val uri = _uiState.value.inputUri ?: return
        // Stays true while consent is pending, until finishDeleteOriginal ends it.
        _uiState.update { it.copy(isDeleting = true) }
        // Both deletion and failure end in onOriginalDeleted, and failure sets the delete error
        // message.
        when (val res = deleteMedia(context, uri)) {
            is DeleteMediaResult.RequiresUserConsent -> handleRequiresUserConsent(onRequiresIntentSender, res)
            else -> onOriginalDeleted(res is DeleteMediaResult.Deleted)
        }
    }

    /** The user's answer to the consent request: from Android 11 the system has deleted it then. */
    fun finishDeleteOriginal(context: Context, granted: Boolean) {
        val uri = _uiState.value.inputUri ?: return
        // From Android 11 the system has already deleted the item once consent is given. On
        // Android 10, consent only grants access, so the delete is tried again.
        onOriginalDeleted(
            granted && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || deleteMedia(context, uri) is DeleteMediaResult.Deleted)
        )
    }

    private fun onOriginalDeleted(deleted: Boolean) = _uiState.update {
        it.copy(isDeleting = false, originalDeleted = deleted, errorMsg = if (deleted) null else app.getString(R.string.delete_original_failed))
    }

    companion object {
        /**
         * Sizes called MB are binary: 1 MB here is 1,048,576 bytes.
         */
        const val MIB = 1024f * 1024f
        /**
         * 100 kbit/s, the floor for any video bitrate.
         */
        const val MIN_VIDEO_BITRATE = 100_000
        /** What the source's audio is taken to need where it is kept as it is. */
        const val ASSUMED_AUDIO_BITRATE = 128_000
        const val KEY_AUTO_SAVE = "auto_save_photos"
        const val KEY_PICKER_MODE = "video_picker_mode"
        const val KEY_OUTPUT_TREE = "output_tree_uri"
        const val KEY_SIZE_CUSHION = "extra_size_cushion"
        const val KEY_WORKAROUND = "device_workaround"
        const val KEY_SHOW_BITRATE = "show_bitrate"
        const val KEY_BITRATE_MBPS = "bitrate_unit_mbps"
        const val KEY_SHOW_STORAGE_SAVED = "show_storage_saved"
        const val KEY_SHOW_PRESETS = "show_target_size_preset"
        const val KEY_FILENAME_PREFIX = "filename_prefix"
        const val KEY_FILENAME_SEGMENTS = "filename_segments"
        const val KEY_DEFAULT_CODEC = "default_video_codec"
        const val KEY_DEFAULT_RESOLUTION = "default_resolution"
        const val KEY_DEFAULT_FPS = "default_framerate"
        const val KEY_DEFAULT_SIZE_RATIO = "default_size_ratio"
        const val KEY_DEFAULT_PRESET = "default_preset"
        const val KEY_DEFAULT_AUDIO_BITRATE = "default_audio_bitrate"
        const val KEY_DEFAULT_VOLUME = "default_audio_volume"
        const val KEY_DEFAULT_MUTE = "default_mute_audio"
        const val KEY_PRESETS = "target_size_presets"
        const val KEY_ALL_CODECS = "enable_all_codecs"
        const val WORKAROUND_NONE = "none"
        const val WORKAROUND_HUAWEI_MUXER = "huawei_muxer"
        const val WORKAROUND_MEDIATEK_VBR = "mediatek_vbr"
        const val WORKAROUND_PIXEL10_HDR = "pixel10_hdr"
        val OFFERED_CODECS = listOf(MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_VIDEO_HEVC, MediaFormat.MIMETYPE_VIDEO_AV1)
        /**
         * 0 means no audio bitrate is chosen.
         */
        val AUDIO_BITRATES = listOf(0, 64, 96, 128, 192, 256)

        /** The filename tokens: the key that a segment holds and its chip's label. */
        val TOKENS = listOf(
            "original_name" to R.string.token_original_name, "compressed" to R.string.token_compressed,
            "date" to R.string.token_date, "time" to R.string.token_time, "resolution" to R.string.token_resolution,
            "bitrate" to R.string.token_bitrate, "framerate" to R.string.token_framerate,
            "encoding" to R.string.token_encoding, "audio_bitrate" to R.string.token_audio_bitrate,
            "audio_status" to R.string.token_audio_status, "preset" to R.string.token_preset,
            "random" to R.string.token_random,
        )
        /**
         * The name when nothing else is set: the original name, then the word compressed.
         */
        val DEFAULT_SEGMENTS = listOf(FilenameSegment.Token("original_name"), FilenameSegment.Token("compressed"))
        /**
         * Each entry is a fixed id, a label resource and a size in MB.
         */
        val DEFAULT_PRESETS = listOf(
            Triple("discord", R.string.size_discord, 10f), Triple("nitro", R.string.size_nitro, 500f),
            Triple("email", R.string.size_email, 25f), Triple("github", R.string.size_github, 10f),
            Triple("messenger", R.string.size_messenger, 25f), Triple("stories", R.string.size_stories, 15f),
            Triple("tg_premium", R.string.size_tg_premium, 4096f), Triple("twitter", R.string.size_twitter, 512f),
            Triple("whatsapp", R.string.size_whatsapp, 16f), Triple("x_premium", R.string.size_x_premium, 8192f),
        )

        /**
         * Rounds to one decimal: 33.333 gives 33.3.
         */
        fun roundMb(mb: Float) = (mb * 10).roundToInt() / 10f
    }
}
