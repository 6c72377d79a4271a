/*
 * Copies a compressed video from a local file into a document tree the user picked, reporting the
 * outcome through the view model's UI state. Each failing check sets errorMsg and returns early,
 * and success sets isSaved.
 */
package compress.joshattic.us.viewmodel

import android.content.Context
import android.net.Uri

import androidx.documentfile.provider.DocumentFile

import compress.joshattic.us.R
import compress.joshattic.us.model.CompressorUiState

import java.io.File
import java.io.FileInputStream

import kotlinx.coroutines.flow.update

internal fun CompressorViewModel.saveToCustomTree(appCtx: Context, treeUri: Uri, compressedUri: Uri, currentState: CompressorUiState) {
    try {
        // The compressed URI is read as a plain file path; a URI without a path throws here, and
        // the catch turns that into a save error.
        val file = File(compressedUri.path!!)
        if (!file.exists()) {
            _uiState.update { it.copy(errorMsg = getApplication<android.app.Application>().getString(R.string.error_file_lost)) }
            return
        }
        val folder = DocumentFile.fromTreeUri(appCtx, treeUri)
        if (folder == null || !folder.canWrite()) {
            _uiState.update { it.copy(errorMsg = getApplication<android.app.Application>().getString(R.string.error_save_failed, "Folder not writable")) }
            return
        }
        val newName = compressedOutputFileName(currentState)
        
        // A file with the same name is removed so the new document takes its place; a directory
        // with that name is left untouched.
        folder.findFile(newName)?.takeIf { it.isFile }?.delete()
        
        val newDoc = folder.createFile("video/mp4", newName)
        if (newDoc == null) {
            _uiState.update { it.copy(errorMsg = getApplication<android.app.Application>().getString(R.string.error_gallery_entry)) }
            return
        }
        // A null output stream takes the run branch, and use closes both streams after a copy with
        // a 1 MiB buffer.
        appCtx.contentResolver.openOutputStream(newDoc.uri)?.use { out ->
            FileInputStream(file).use { input -> input.copyTo(out, bufferSize = 1024 * 1024) }
        } ?: run {
            _uiState.update { it.copy(errorMsg = getApplication<android.app.Application>().getString(R.string.error_save_failed, "No output stream")) }
            return
        }
        _uiState.update { it.copy(isSaved = true) }
    } catch (e: Exception) {
        e.printStackTrace()
        _uiState.update { it.copy(errorMsg = getApplication<android.app.Application>().getString(R.string.error_save_failed, e.message)) }
    } finally {
        // Runs on every exit path, including the early returns above
        _uiState.update { it.copy(isSaving = false) }
    }
}
