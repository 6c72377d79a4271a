/*
 * Builds the settings screen for default audio options: bitrate chips, a volume slider, and a mute
 * switch, all read from and written straight to the view model's prefs. The options sit inside
 * `key(resets)`. The reset button removes the three stored keys and then increments `resets`,
 * which discards the block's remembered state. The recreated block then reads the prefs again and
 * falls back to their built-in defaults.
 */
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
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import compress.joshattic.us.R
import compress.joshattic.us.viewmodel.CompressorViewModel
import compress.joshattic.us.viewmodel.CompressorViewModel.Companion as Keys

@Composable
private fun TabAudioTitle() = Text(stringResource(R.string.tab_audio), modifier = Modifier.padding(start = 10.dp), fontWeight = FontWeight.Bold)

@Composable
private fun BackIcon() = Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back), tint = MaterialTheme.colorScheme.onSurface)

/**
 * Button content: a refresh icon, an 8 dp gap, and the bold reset label.
 */
@Composable
private fun RowScope.ResetAudioDefaultsContent() {
    Icon(Icons.Default.Refresh, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(modifier = Modifier.width(8.dp))
    Text(stringResource(R.string.reset_audio_defaults), fontWeight = FontWeight.Bold)
}

/** The audio options that a newly picked video starts from. */
@Composable
fun AudioSettingsScreen(viewModel: CompressorViewModel, onBack: () -> Unit) {
    val prefs = viewModel.prefs
    // Its value carries no meaning; each increment only forces the keyed block below to be
    // rebuilt.
    var resets by remember { mutableIntStateOf(0) }
    SettingsScaffold({ TabAudioTitle() }, { BackIcon() }, onBack) {
        key(resets) {
            Header(stringResource(R.string.header_default_audio_options))
            SettingRow(stringResource(R.string.default_audio_bitrate), null)
            // A bitrate of 0, which is also the fallback, is labelled "original"; any other value,
            // for example 128, is shown as "128 kbps".
            PrefChips(prefs, Keys.KEY_DEFAULT_AUDIO_BITRATE, 0, Keys.AUDIO_BITRATES.map { it to if (it == 0) stringResource(R.string.original) else "$it kbps" })
            // Remembered inside the keyed block so that a reset throws it away and re-reads the
            // pref, giving 100 when the key has been removed.
            var volume by remember { mutableIntStateOf(prefs.getInt(Keys.KEY_DEFAULT_VOLUME, 100)) }
            SettingRow(stringResource(R.string.default_audio_volume, volume), null)
            // The float from the 0–200 slider is truncated, so 99.7 becomes 99. That value is
            // stored on every change.
            Slider(volume.toFloat(), {
                volume = it.toInt()
                prefs.edit().putInt(Keys.KEY_DEFAULT_VOLUME, volume).apply()
            }, valueRange = 0f..200f)
            PrefSwitch(prefs, Keys.KEY_DEFAULT_MUTE, false, stringResource(R.string.default_mute_audio)) { stringResource(R.string.default_mute_audio_desc) }
        }
        OutlinedButton({
            // The keys must be removed before `resets` is incremented, so the rebuilt block finds
            // them gone and shows the defaults.
            prefs.edit().remove(Keys.KEY_DEFAULT_AUDIO_BITRATE).remove(Keys.KEY_DEFAULT_VOLUME).remove(Keys.KEY_DEFAULT_MUTE).apply()
            resets++
        }, Modifier.padding(vertical = 8.dp)) { ResetAudioDefaultsContent() }
    }
}
