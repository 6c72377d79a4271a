/*
 * Deletes a MediaStore item and reports one of three outcomes: deleted; needing the user's
 * consent, through an IntentSender the caller must launch; or failed, with the exception message
 * if any.
 */
package compress.joshattic.us.utils

import android.app.RecoverableSecurityException
import android.content.Context
import android.content.IntentSender
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

sealed class DeleteMediaResult {
    object Deleted : DeleteMediaResult()
    data class RequiresUserConsent(val intentSender: IntentSender) : DeleteMediaResult()
    data class Failed(val message: String?) : DeleteMediaResult()
}

/**
 * Deletes a video through MediaStore. Where Android wants the user's consent for a video that
 * the app doesn't own, the result carries the request to show.
 */
fun deleteMedia(context: Context, uri: Uri): DeleteMediaResult = try {
    // Zero rows deleted counts as failure with no message.
    if (context.contentResolver.delete(uri, null, null) > 0) DeleteMediaResult.Deleted else DeleteMediaResult.Failed(null)
} catch (e: SecurityException) {
    when {
        // On Android 10 the exception carries its own consent action. From Android 11,
        // createDeleteRequest builds a prompt that deletes the item once the user agrees.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && e is RecoverableSecurityException ->
            DeleteMediaResult.RequiresUserConsent(e.userAction.actionIntent.intentSender)
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ->
            DeleteMediaResult.RequiresUserConsent(MediaStore.createDeleteRequest(context.contentResolver, listOf(uri)).intentSender)
        else -> DeleteMediaResult.Failed(e.message)
    }
}
