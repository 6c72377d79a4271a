/*
 * Defines the immutable state that the UI draws from: the picked source's facts, the chosen output
 * settings, progress of a running job, its result or error, and save and delete flags.
 * MainActivity chooses a screen from isCompressing, compressionError, outputUri and inputUri, in
 * that order.
 */
package compress.joshattic.us.model

import android.net.Uri

data class TargetSizePreset(val id: String, val label: String, val sizeMb: Float)

/**
 * Sealed, so a when over segments can be exhaustive; Token is the only kind declared and holds
 * just a key string.
 */
sealed class FilenameSegment {
    data class Token(val key: String) : FilenameSegment()
}

/** A target size that the source can't reach or doesn't need, and the size that it can. */
data class TargetSizeWarning(val requestedMb: Float, val suggestedMb: Float, val minMb: Float, val maxMb: Float)

/**
 * Every field has a default, so CompressorUiState() is the nothing-picked state. With only vals, a
 * change means building a new instance, for example with copy.
 */
data class CompressorUiState(
    val inputUri: Uri? = null,
    val originalName: String = "",
    val originalSize: Long = 0L,
    val durationMs: Long = 0L,
    val originalWidth: Int = 0,
    val originalHeight: Int = 0,
    val originalFps: Float = 0f,
    val originalBitrate: Int = 0,
    val hasAudio: Boolean = false,
    val isHdr: Boolean = false,
    val supportedCodecs: List<String> = emptyList(),
    val videoCodec: String = "video/avc",
    val targetSizeMb: Float = 10f,
    val targetResolutionHeight: Int = 0,
    val targetFps: Int = 0,
    /** 0 keeps the source's audio as it is. */
    val audioBitrateKbps: Int = 0,
    val volume: Float = 1f,
    val removeAudio: Boolean = false,
    val presets: List<TargetSizePreset> = emptyList(),
    val selectedPresetLabel: String? = null,
    val sizeWarning: TargetSizeWarning? = null,
    val ignoreSizeWarnings: Boolean = false,
    val isCompressing: Boolean = false,
    val compressionProgress: Float = 0f,
    val currentOutputSize: Long = 0L,
    val compressionError: String? = null,
    val compressionErrorDetails: String? = null,
    val warnings: List<String> = emptyList(),
    val outputUri: Uri? = null,
    val compressedSize: Long = 0L,
    val totalSavedBytes: Long = 0L,
    val autoSaveToPhotos: Boolean = false,
    val isSaving: Boolean = false,
    val isSaved: Boolean = false,
    val errorMsg: String? = null,
    val isDeleting: Boolean = false,
    val originalDeleted: Boolean = false,
    val filenamePrefix: String = "",
    val filenameSegments: List<FilenameSegment> = emptyList(),
)
