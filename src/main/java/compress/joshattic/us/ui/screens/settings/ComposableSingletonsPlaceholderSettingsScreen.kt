/*
 * Keeps one back-arrow icon lambda for the placeholder settings screen; as a val on an object, it
 * is created once and the same instance is reused.
 */
package compress.joshattic.us.ui.screens.settings

import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable

import compress.joshattic.us.R

/**
 * Cached composable lambdas for PlaceholderSettingsScreen.
 */
object ComposableSingletonsPlaceholderSettingsScreen {
    /**
     * Uses the auto-mirrored arrow, which flips in right-to-left layouts, and reads its label and
     * onSurface tint when composed, so both follow the current locale and theme.
     */
    internal val backIconLambda: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            imageVector = androidx.compose.material.icons.Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = androidx.compose.ui.res.stringResource(R.string.back),
            tint = androidx.compose.material3.MaterialTheme.colorScheme.onSurface
        )
    }
}
