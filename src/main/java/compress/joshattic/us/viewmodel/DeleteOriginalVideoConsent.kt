package compress.joshattic.us.viewmodel

import android.content.IntentSender

import compress.joshattic.us.utils.DeleteMediaResult

import kotlinx.coroutines.flow.update

/**
 * res must be DeleteMediaResult.RequiresUserConsent, or the cast throws ClassCastException.
 */
internal fun CompressorViewModel.handleRequiresUserConsent(onRequiresIntentSender: (IntentSender) -> Unit, res: DeleteMediaResult) {
    // Clears isDeleting before handing over the consent request, so the deleting state does not
    // stay on while it is pending.
    _uiState.update { state ->
        state.copy(
            isDeleting = false
        )
    }
    onRequiresIntentSender((res as DeleteMediaResult.RequiresUserConsent).intentSender)
}
