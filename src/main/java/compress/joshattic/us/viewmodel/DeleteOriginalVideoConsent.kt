/*
 * Handles a delete that needs the user's consent: it clears the isDeleting flag in the UI state,
 * then hands the result's intent sender to the caller's callback.
 */
package compress.joshattic.us.viewmodel

import android.content.IntentSender

import compress.joshattic.us.utils.DeleteMediaResult

import kotlinx.coroutines.flow.update

internal fun CompressorViewModel.handleRequiresUserConsent(onRequiresIntentSender: (IntentSender) -> Unit, res: DeleteMediaResult.RequiresUserConsent) {
    _uiState.update { state ->
        state.copy(
            isDeleting = false
        )
    }
    onRequiresIntentSender(res.intentSender)
}
