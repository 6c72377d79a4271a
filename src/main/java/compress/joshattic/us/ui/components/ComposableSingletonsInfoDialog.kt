/*
 * Supplies fixed button labels and a confirmation prompt for dialogs. The RowScope receivers mean
 * the button labels can only be called where a RowScope is in scope, such as a button's content.
 */
package compress.joshattic.us.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import compress.joshattic.us.R

@Composable
internal fun AreYouSureText() {
    Text("Are you sure?")
}

@Composable
internal fun RowScope.EnableAllCodecsButtonText() {
    Text("Enable all codecs")
}

/**
 * Unlike InfoDialogCancelResLabel below, this label's text is set in code rather than read from
 * string resources.
 */
@Composable
internal fun RowScope.InfoDialogCancelLabel() {
    Text("Cancel")
}

@Composable
internal fun RowScope.ViewOnGithubButtonText() {
    Text(stringResource(id = R.string.view_on_github))
}

@Composable
internal fun RowScope.ShareButtonText() {
    Text(stringResource(id = R.string.share))
}

@Composable
internal fun RowScope.InfoDialogCancelResLabel() {
    Text(stringResource(id = R.string.cancel))
}
