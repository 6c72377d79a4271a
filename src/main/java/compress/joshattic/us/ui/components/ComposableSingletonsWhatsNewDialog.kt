/*
 * Supplies a back-arrow icon and two permission button labels, all with text taken from string
 * resources. The grant label is bold in titleMedium, while the decline label is semibold in the
 * smaller bodyLarge with the muted onSurfaceVariant color, so grant stands out more.
 */
package compress.joshattic.us.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import compress.joshattic.us.R

@Composable
internal fun BackIcon() {
    // The auto-mirrored arrow flips in right-to-left layouts, and the content description gives
    // accessibility services a spoken label.
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = stringResource(id = R.string.back)
    )
}

@Composable
internal fun RowScope.GrantPermissionButtonText() {
    Text(
        text = stringResource(id = R.string.grant_permission),
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleMedium
    )
}

@Composable
internal fun RowScope.DeclinePermissionButtonText() {
    Text(
        text = stringResource(id = R.string.decline_permission),
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.bodyLarge,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}
