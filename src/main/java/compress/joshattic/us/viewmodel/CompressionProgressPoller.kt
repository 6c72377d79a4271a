/*
 * Polls the transformer every 200 ms for as long as the UI state says compression is running. Each
 * poll copies the export progress and the output file's current size into that state.
 */
package compress.joshattic.us.viewmodel

import androidx.media3.transformer.ProgressHolder
import androidx.media3.transformer.Transformer
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

internal class CompressionProgressPoller(
    private val viewModel: CompressorViewModel,
    private val transformer: Transformer,
    private val outputFile: File,
) {
    suspend fun poll() {
        val progressHolder = ProgressHolder()
        while (viewModel._uiState.value.isCompressing) {
            // Until the export has started, the state is left untouched. A progress value of 45
            // becomes 0.45f.
            if (transformer.getProgress(progressHolder) != Transformer.PROGRESS_STATE_NOT_STARTED) {
                val currentSize = outputFile.length()
                viewModel._uiState.update { state ->
                    state.copy(
                        compressionProgress = progressHolder.progress / 100f,
                        currentOutputSize = currentSize,
                    )
                }
            }
            delay(200)
        }
    }
}
