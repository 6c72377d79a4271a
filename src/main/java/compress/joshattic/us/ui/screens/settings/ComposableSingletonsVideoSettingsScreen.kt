/*
 * Supplies the fixed composable pieces of the video settings screen as singleton lambdas: a title
 * using the video tab string, a back arrow, and the content of a reset-to-defaults control. They
 * hold no state, and they read strings and theme colors only when composed.
 */
package compress.joshattic.us.ui.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import compress.joshattic.us.R

object ComposableSingletonsVideoSettingsScreen {
    @JvmField
    val titleLambda: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.tab_video),
            modifier = androidx.compose.ui.Modifier.padding(start = 10.0.dp),
            fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
        )
    }
    @JvmField
    val backIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(id = R.string.back),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }
    /**
     * This lambda takes RowScope as its receiver, so it can only be invoked inside a Row-based
     * slot such as button content. It lays out the 18 dp icon, an 8 dp spacer and the bold label
     * side by side. The icon has a null content description because the label beside it already
     * names the action for screen readers.
     */
    @JvmField
    val resetDefaultsLambda: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = null,
            modifier = androidx.compose.ui.Modifier.size(size = 18.0.dp)
        )
        Spacer(modifier = androidx.compose.ui.Modifier.width(width = 8.0.dp))
        Text(
            text = stringResource(id = R.string.reset_video_defaults),
            fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
        )
    }
}
