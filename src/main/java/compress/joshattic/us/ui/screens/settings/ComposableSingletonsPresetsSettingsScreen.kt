package compress.joshattic.us.ui.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import compress.joshattic.us.R

/** Shared, state-free composable content used by the presets settings screen. */
object `ComposableSingletons$PresetsSettingsScreenKt` {
    /**
     * Every entry reads only resources and theme values, so each is one shared instance reused on
     * every recomposition. RowScope entries fill row-based content slots, so their children lay
     * out side by side. The error colour marks this reset as destructive.
     */
    internal val `lambda$_2081004788`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.reset_to_default),
            color = MaterialTheme.colorScheme.error,
            fontWeight = FontWeight.Bold,
        )
    }

    internal val `lambda$2038840206`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel), fontWeight = FontWeight.Bold)
    }

    internal val `lambda$1290686868`: @Composable () -> Unit = {
        Text(stringResource(R.string.reset_presets_confirm_message))
    }

    internal val `lambda$_769235629`: @Composable () -> Unit = {
        Text(stringResource(R.string.reset_presets_confirm_title), fontWeight = FontWeight.Bold)
    }

    /**
     * This icon has no visible label, so it carries a description. The other icons pass null, and
     * accessibility services skip them.
     */
    internal val `lambda$_421169066`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.back),
            tint = MaterialTheme.colorScheme.onSurface,
        )
    }

    /**
     * copy(0.8f) sets alpha to 0.8, which softens the error tint while keeping its hue.
     */
    internal val `lambda$_2128656725`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.error.copy(0.8f),
        )
    }

    internal val `lambda$_2027356044`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    /**
     * A 16dp icon, a 4dp gap and labelMedium text keep this action compact. The larger reset
     * action further down uses an 18dp icon with an 8dp gap.
     */
    internal val `lambda$_958429832`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        Spacer(Modifier.width(4.dp))
        Text(
            text = stringResource(R.string.add_preset),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelMedium,
        )
    }

    /**
     * Cancel labels appear in several entries rather than one shared value, so each dialog or
     * sheet can change its own label without touching the others.
     */
    internal val `lambda$_299257407`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel), fontWeight = FontWeight.Bold)
    }

    internal val `lambda$_452698943`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        Spacer(Modifier.width(4.dp))
        Text(
            text = stringResource(R.string.reset_to_default),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelMedium,
        )
    }

    internal val `lambda$1525437021`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel), fontWeight = FontWeight.Bold)
    }

    internal val `lambda$1524134296`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.reset_presets_to_default), fontWeight = FontWeight.Bold)
    }

    internal val `lambda$531396227`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.save_action), fontWeight = FontWeight.Bold)
    }

    internal val `lambda$1744030315`: @Composable () -> Unit = {
        Text(stringResource(R.string.preset_label_hint))
    }

    internal val `lambda$_1044921953`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.save_action), fontWeight = FontWeight.Bold)
    }

    internal val `lambda$_327985273`: @Composable () -> Unit = {
        Text(stringResource(R.string.preset_label_hint))
    }

    internal val `lambda$478572848`: @Composable () -> Unit = {
        Text(stringResource(R.string.target_size_mb_hint))
    }

    /**
     * The 10dp start padding moves the title away from the navigation icon beside it.
     */
    internal val `lambda$824990908`: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.tab_presets),
            modifier = Modifier.padding(start = 10.dp),
            fontWeight = FontWeight.Bold,
        )
    }
}
