package compress.joshattic.us.ui.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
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

@Composable
private fun TabAudioTitle() = Text(stringResource(R.string.tab_audio), modifier = Modifier.padding(start = 10.dp), fontWeight = FontWeight.Bold)

/**
 * This is private, so it cannot clash with the About screen's BackIcon.
 */
@Composable
private fun BackIcon() = Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back), tint = MaterialTheme.colorScheme.onSurface)

/**
 * Call this only inside row content, where the icon, gap and label sit in start-to-end order.
 */
@Composable
private fun RowScope.ResetAudioDefaultsContent() {
    // The icon is decorative because the label beside it names the action. The 18.dp size and 8.dp
    // gap follow Material's button icon sizing.
    Icon(Icons.Default.Refresh, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(modifier = Modifier.width(8.dp))
    Text(stringResource(R.string.reset_audio_defaults), fontWeight = FontWeight.Bold)
}
