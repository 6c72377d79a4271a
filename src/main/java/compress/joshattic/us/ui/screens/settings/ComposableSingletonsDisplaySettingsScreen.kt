package compress.joshattic.us.ui.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import compress.joshattic.us.R

/**
 * Cached composable lambdas for DisplaySettingsScreen.
 */
object ComposableSingletonsDisplaySettingsScreen {
    /**
     * Emits nothing, so any slot given this lambda stays empty.
     */
    internal val emptyLambda: @Composable () -> Unit = { }

    /**
     * The RowScope receiver means this can only be placed in a slot that supplies row content,
     * such as a button body.
     */
    internal val cancelLambda: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text(
            text = androidx.compose.ui.res.stringResource(R.string.cancel),
            fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
        )
    }

    internal val videoPickerDialogTitleLambda: @Composable () -> Unit = {
        androidx.compose.material3.Text(
            text = androidx.compose.ui.res.stringResource(R.string.video_picker_dialog_title),
            fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
        )
    }

    internal val titleLambda: @Composable () -> Unit = {
        androidx.compose.material3.Text(
            text = androidx.compose.ui.res.stringResource(R.string.general_settings_title),
            modifier = Modifier.padding(start = 10.dp),
            fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
        )
    }

    /**
     * The back string lets screen readers announce the icon, and the onSurface tint follows the
     * active theme colors.
     */
    internal val backIconLambda: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            imageVector = androidx.compose.material.icons.Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = androidx.compose.ui.res.stringResource(R.string.back),
            tint = androidx.compose.material3.MaterialTheme.colorScheme.onSurface
        )
    }

    /**
     * The icon has no content description, so screen readers announce only the reset label. The 8
     * dp spacer keeps the 16 dp icon off the text.
     */
    internal val filenameResetLambda: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Icon(
            imageVector = androidx.compose.material.icons.Icons.Default.Refresh,
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
        androidx.compose.foundation.layout.Spacer(Modifier.width(8.dp))
        androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(R.string.filename_reset_button))
    }
}
