package compress.joshattic.us.ui.screens.settings

import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.padding

import compress.joshattic.us.R

/**
 * Cached composable lambdas for LicensesScreen.
 */
object ComposableSingletonsLicensesScreen {
    /**
     * The title is inset 10 dp from the start edge, the same as the general settings title.
     */
    internal val titleLambda: @Composable () -> Unit = {
        androidx.compose.material3.Text(
            text = androidx.compose.ui.res.stringResource(R.string.open_source_licenses),
            modifier = androidx.compose.ui.Modifier.padding(start = 10.dp),
            fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
        )
    }

    /**
     * The back string lets screen readers announce the icon, and the onSurface tint follows the
     * theme.
     */
    internal val backIconLambda: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            imageVector = androidx.compose.material.icons.Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = androidx.compose.ui.res.stringResource(R.string.back),
            tint = androidx.compose.material3.MaterialTheme.colorScheme.onSurface
        )
    }
}
