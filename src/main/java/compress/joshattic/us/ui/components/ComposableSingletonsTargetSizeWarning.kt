/*
 * Provides the title and button labels for a target-size warning, with each text read from string
 * resources.
 */
package compress.joshattic.us.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import compress.joshattic.us.R

/**
 * This title has no RowScope receiver, so unlike the button labels it can be placed outside a row.
 */
@Composable
internal fun TargetSizeWarningTitle() {
    Text(
        text = stringResource(R.string.target_size_warning_title),
        fontWeight = FontWeight.Bold
    )
}

@Composable
internal fun RowScope.AcceptAllButtonText() {
    Text(stringResource(R.string.accept_all))
}

@Composable
internal fun RowScope.CloseButtonText() {
    Text(stringResource(R.string.close))
}

@Composable
internal fun RowScope.AcceptSuggestionButtonText() {
    Text(stringResource(R.string.accept_suggestion))
}
