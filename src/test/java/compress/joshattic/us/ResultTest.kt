/*
 * Tests the result screen's save, share and delete actions and the output file name builder, with
 * two test content providers playing the system's side. FolderProvider serves a cache folder as a
 * document tree, so saving to a picked folder writes real files, and its writable switch decides
 * whether the folder reports create support. OriginalsProvider either deletes the picked original
 * or throws RecoverableSecurityException to force the consent path. ResultTest writes a 3000-byte
 * output and installs it in the state so the result screen shows. FilenameTest calls
 * compressedOutputFileName with token lists on a fixed state.
 */
package compress.joshattic.us

import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.app.RecoverableSecurityException
import android.app.RemoteAction
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.provider.MediaStore
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import compress.joshattic.us.model.CompressorUiState
import compress.joshattic.us.model.FilenameSegment
import compress.joshattic.us.viewmodel.CompressorViewModel
import compress.joshattic.us.viewmodel.saveToCustomTree
import java.io.File
import kotlinx.coroutines.flow.update
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A folder in the cache served as documents, as the system's folder picker would give one. */
class FolderProvider : ContentProvider() {
    /**
     * Documents live under cacheDir/picked, and a document id is a path relative to it, such as
     * Movies/holiday_compressed.mp4.
     */
    private val root get() = File(context!!.cacheDir, "picked")
    override fun query(uri: Uri, projection: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor {
        val id = DocumentsContract.getDocumentId(uri)
        // A URI ending in children lists the folder's entries as ids of the form parent/name; any
        // other URI yields one row for the document itself. list()!! throws if the id is not a
        // directory.
        val ids = if (uri.lastPathSegment == "children") File(root, id).list()!!.map { "$id/$it" } else listOf(id)
        return MatrixCursor(projection).apply {
            ids.forEach {
                // The flags column follows writable: FLAG_DIR_SUPPORTS_CREATE tells a client it
                // may create files here, and 0 makes the folder read as not writable.
                newRow().add(Document.COLUMN_DOCUMENT_ID, it).add(Document.COLUMN_DISPLAY_NAME, File(it).name)
                    .add(Document.COLUMN_FLAGS, if (writable) Document.FLAG_DIR_SUPPORTS_CREATE else 0)
                    .add(Document.COLUMN_MIME_TYPE, if (File(root, it).isDirectory) Document.MIME_TYPE_DIR else "video/mp4")
            }
        }
    }
    @Suppress("DEPRECATION")
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle { // creates a document
        val parent = extras!!.getParcelable<Uri>(DocumentsContract.EXTRA_URI)!!
        val id = "${DocumentsContract.getDocumentId(parent)}/${extras.getString(Document.COLUMN_DISPLAY_NAME)}"
        File(root, id).createNewFile()
        return Bundle().apply { putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, id)) }
    }
    /**
     * Opens the file behind the document id in the mode the resolver asked for, such as "w".
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(root, DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode))
    override fun onCreate() = true
    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0

    companion object {
        /**
         * Static, so a test that turns it off must restore it, as the folder-error test does in a
         * finally block.
         */
        var writable = true
        /**
         * Installs the provider under the authority test.folders, creates picked/Movies and
         * returns a tree URI rooted at Movies.
         */
        fun register(): Uri {
            Robolectric.setupContentProvider(FolderProvider::class.java, "test.folders")
            File(context.cacheDir, "picked/Movies").mkdirs()
            return DocumentsContract.buildTreeDocumentUri("test.folders", "Movies")
        }
    }
}

/** Where the original video lives: deletes it, or wants the user's consent first. */
class OriginalsProvider : ContentProvider() {
    /**
     * With askConsent off, reports one row deleted. With it on, throws
     * RecoverableSecurityException whose action wraps an immutable PendingIntent; the consent test
     * expects the app to launch it as an intent sender.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int = if (!askConsent) 1 else throw RecoverableSecurityException(
        SecurityException(), "consent", RemoteAction(Icon.createWithData(ByteArray(0), 0, 0), "t", "d",
            PendingIntent.getActivity(context, 0, Intent("consent"), PendingIntent.FLAG_IMMUTABLE))
    )
    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0

    /**
     * Static and set by deleteOriginal before each use.
     */
    companion object { var askConsent = false }
}

@RunWith(AndroidJUnit4::class)
class ResultTest {
    private val app = appRule()
    @get:Rule val rules = app.second
    private val ui get() = app.first
    /**
     * The compressed output the result screen points at.
     */
    private val output = File(context.cacheDir, "compressed_1.mp4")

    /**
     * Picks and describes a test video, then writes a 3000-byte output whose bytes follow their
     * index, wrapping past 127. When original is given, it replaces the input URI.
     */
    private fun showResult(original: Uri? = null) {
        val uri = testVideo()
        describeVideo(uri)
        ui.pickVideo(uri)
        output.writeBytes(ByteArray(3000) { it.toByte() })
        // Setting outputUri together with compressedSize is what brings up the completion screen
        // asserted next.
        ui.viewModel._uiState.update { it.copy(inputUri = original ?: uri, outputUri = Uri.fromFile(output), compressedSize = 3000) }
        ui.onNodeWithText(string(R.string.compression_complete)).assertIsDisplayed()
    }

    @Test
    fun saveGoesToMoviesInTheGalleryUnderTheBuiltName() {
        showResult()
        ui.tap(string(R.string.save_to_photos))
        // The save finishes asynchronously, so the test waits on isSaved.
        waitFor { ui.viewModel.uiState.value.isSaved }
        // Robolectric records each MediaStore insert, and single() requires exactly one. The name
        // holiday_compressed.mp4 comes from the source name plus the default compressed token.
        val values = shadowOf(context.contentResolver).insertStatements.single().contentValues
        assertEquals("holiday_compressed.mp4", values.getAsString(MediaStore.Video.Media.DISPLAY_NAME))
        assertEquals("Movies", values.getAsString(MediaStore.Video.Media.RELATIVE_PATH))
    }

    @Test
    fun savePutsTheFilesBytesIntoThePickedFolder() {
        // The tree URI is stored before the result shows, so the save-to-folder action targets the
        // FolderProvider tree.
        prefs.edit().putString(CompressorViewModel.KEY_OUTPUT_TREE, FolderProvider.register().toString()).commit()
        showResult()
        ui.tap(string(R.string.save_to_folder))
        waitFor { ui.viewModel.uiState.value.isSaved }
        // The patterned bytes would differ after any truncation or reordering.
        assertEquals(output.readBytes().toList(), File(context.cacheDir, "picked/Movies/holiday_compressed.mp4").readBytes().toList())
    }

    @Test
    fun savingToAFolderReportsAFileGoneAndAFolderNotWritable() {
        // saveToCustomTree is called directly and has set errorMsg by the time it returns.
        val viewModel = CompressorViewModel(context as Application)
        val tree = FolderProvider.register()
        // A source file that does not exist yields error_file_lost.
        viewModel.saveToCustomTree(context, tree, Uri.fromFile(File(context.cacheDir, "gone.mp4")), viewModel.uiState.value)
        assertEquals(string(R.string.error_file_lost), viewModel.uiState.value.errorMsg)
        output.writeBytes(ByteArray(10))
        FolderProvider.writable = false
        try {
            viewModel.saveToCustomTree(context, tree, Uri.fromFile(output), viewModel.uiState.value)
        } finally {
            FolderProvider.writable = true
        }
        // Without create support, the message carries "Folder not writable".
        assertEquals(string(R.string.error_save_failed, "Folder not writable"), viewModel.uiState.value.errorMsg)
    }

    @Test
    fun shareSendsTheVideoThroughTheFileProvider() {
        showResult()
        ui.tap(string(R.string.share))
        // Share starts a chooser whose EXTRA_INTENT is the ACTION_SEND.
        val chooser = shadowOf(ui.activity).nextStartedActivity
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        @Suppress("DEPRECATION") val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(Intent.ACTION_SEND to "compress.joshattic.us.fileprovider", send.action to stream.authority)
        // Reading the stream URI back through the resolver must give all 3000 bytes.
        assertEquals(3000, context.contentResolver.openInputStream(stream)!!.use { it.readBytes().size })
    }

    /**
     * Registers OriginalsProvider, sets its consent switch and shows the result with an original
     * inside it. Since nothing was saved, the confirm dialog shows the unsaved warning before the
     * delete.
     */
    private fun deleteOriginal(consent: Boolean) {
        Robolectric.setupContentProvider(OriginalsProvider::class.java, "test.originals")
        OriginalsProvider.askConsent = consent
        showResult(Uri.parse("content://test.originals/video/1"))
        ui.tap(string(R.string.delete_original))
        ui.onNodeWithText(string(R.string.delete_original_confirm_unsaved_message)).assertIsDisplayed()
        ui.tap(string(R.string.delete_action))
    }

    @Test
    fun deleteRemovesTheOriginalAfterTheConfirmDialog() {
        // Without consent the delete succeeds at once, showing the success message and the deleted
        // state.
        deleteOriginal(consent = false)
        ui.onNodeWithText(string(R.string.delete_original_success)).assertIsDisplayed()
        ui.onNodeWithText(string(R.string.original_deleted)).assertIsDisplayed()
    }

    @Test
    fun deleteAsksForConsentWhereAndroidWantsIt() {
        deleteOriginal(consent = true)
        // The thrown exception makes the activity launch an intent sender for consent; until its
        // result arrives, nothing counts as deleting or deleted.
        val request = shadowOf(ui.activity).lastIntentSenderRequest
        assertTrue(!ui.viewModel.uiState.value.isDeleting && !ui.viewModel.uiState.value.originalDeleted)
        // Returning RESULT_OK for that request completes the delete.
        shadowOf(ui.activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null)
        ui.onNodeWithText(string(R.string.delete_original_success)).assertIsDisplayed()
    }
}

@RunWith(AndroidJUnit4::class)
class FilenameTest {
    private val viewModel = CompressorViewModel(context as Application)
    /**
     * A portrait 1080x1920 source with a 1280 target height, 8 s long, 1,000,000 bytes compressed,
     * 29.97 fps, HEVC and 96 kbps audio.
     */
    private val state = CompressorUiState(
        originalName = "trip.final.mov", originalWidth = 1080, originalHeight = 1920, targetResolutionHeight = 1280,
        originalFps = 29.97f, durationMs = 8000, compressedSize = 1_000_000, videoCodec = "video/hevc",
        audioBitrateKbps = 96, hasAudio = true, selectedPresetLabel = "Discord",
    )
    private fun name(vararg keys: String, prefix: String = "") =
        viewModel.compressedOutputFileName(state.copy(filenamePrefix = prefix, filenameSegments = keys.map { FilenameSegment.Token(it) }))

    @Test
    fun eachTokenNamesItsPart() {
        // Traced: only the last extension is dropped, giving trip.final. The 1280 height on a
        // 1080-wide portrait source is the 720p short side, and 1,000,000 bytes × 8 / 8 s = 1000
        // kbps. 29.97 rounds to 30fps, video/hevc becomes hevc, and hasAudio gives audio.
        assertEquals(
            "trip.final_compressed_720p_1000kbps_30fps_hevc_96kbps_audio_Discord.mp4",
            name("original_name", "compressed", "resolution", "bitrate", "framerate", "encoding", "audio_bitrate", "audio_status", "preset"),
        )
        // date, time and random give eight digits, six digits and six hex characters, joined by
        // underscores.
        assertTrue(Regex("\\d{8}_\\d{6}_[0-9a-f]{6}\\.mp4").matches(name("date", "time", "random")))
    }

    @Test
    fun noSegmentsTakeTheDefaultsAndThePrefixLeadsAndUnsafeCharactersGo() {
        // An empty token list falls back to the name plus compressed.
        assertEquals("trip.final_compressed.mp4", name())
        // The prefix leads, its slash becomes an underscore, and removeAudio makes audio_status
        // read muted.
        assertEquals("my_clip_muted.mp4", viewModel.compressedOutputFileName(
            state.copy(filenamePrefix = "my/clip", removeAudio = true, filenameSegments = listOf(FilenameSegment.Token("audio_status")))
        ))
    }
}
