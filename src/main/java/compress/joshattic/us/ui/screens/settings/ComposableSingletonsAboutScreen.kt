/*
 * Builds the About settings screen: the app version, three rows that open external links, the
 * device's video encoders, and a switch that turns on all codecs. Three remembered flags drive it.
 * `showInfo` opens the info dialog. `confirmAllCodecs` opens the warning dialog. `allCodecs`
 * mirrors the stored preference. Switching on only opens the warning, and the setting changes only
 * when the user confirms there; switching off applies at once. Every actual change goes through
 * `enableAllCodecs`, which updates both the view model and the local flag.
 */
package compress.joshattic.us.ui.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import compress.joshattic.us.BuildConfig
import compress.joshattic.us.R
import compress.joshattic.us.ui.components.InfoDialog
import compress.joshattic.us.ui.components.Links
import compress.joshattic.us.ui.components.openLink
import compress.joshattic.us.viewmodel.CompressorViewModel

/**
 * Small private composables that supply the fixed title, back icon, and dialog labels used by
 * `AboutScreen`.
 */
@Composable
private fun AreYouSureText() = Text(stringResource(R.string.are_you_sure), fontWeight = FontWeight.Bold)

@Composable
private fun RowScope.EnableAllCodecsText() = Text(stringResource(R.string.enable_all_codecs), fontWeight = FontWeight.Bold)

@Composable
private fun RowScope.CancelText() = Text(stringResource(R.string.cancel), fontWeight = FontWeight.Bold)

@Composable
private fun AboutCompressorTitle() = Text(stringResource(R.string.about_compressor_title), modifier = Modifier.padding(start = 10.dp), fontWeight = FontWeight.Bold)

@Composable
private fun BackIcon() = Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back), tint = MaterialTheme.colorScheme.onSurface)

/** The app's version, its links, the device's encoders, and enable all codecs behind a warning. */
@Composable
fun AboutScreen(viewModel: CompressorViewModel, onBack: () -> Unit) {
    val context = LocalContext.current
    var showInfo by remember { mutableStateOf(false) }
    var confirmAllCodecs by remember { mutableStateOf(false) }
    // Read from prefs only when this state is first remembered, and defaults to off when the key
    // is absent. After that, only `enableAllCodecs` changes it, so the switch never re-reads prefs
    // during this screen's lifetime.
    var allCodecs by remember { mutableStateOf(viewModel.prefs.getBoolean(CompressorViewModel.KEY_ALL_CODECS, false)) }
    // Updates the view model and the local flag together, so the switch redraws immediately
    // without reading prefs again.
    val enableAllCodecs = { on: Boolean ->
        viewModel.setAllCodecsEnabled(on)
        allCodecs = on
    }
    val encoders = viewModel.videoEncoders()
    SettingsScaffold({ AboutCompressorTitle() }, { BackIcon() }, onBack, actions = {
        IconButton({ showInfo = true }) { Icon(Icons.Outlined.Info, stringResource(R.string.info_content_desc)) }
    }) {
        SettingRow(stringResource(R.string.app_name), stringResource(R.string.version_format, BuildConfig.VERSION_NAME))
        Header(stringResource(R.string.header_links_actions))
        SettingRow(stringResource(R.string.view_on_github), null, { openLink(context, Links.GITHUB) })
        SettingRow(stringResource(R.string.open_issue_tracker), null, { openLink(context, Links.ISSUES) })
        SettingRow(stringResource(R.string.buy_me_a_coffee), null, { openLink(context, Links.COFFEE) })
        Header(stringResource(R.string.header_hardware_codecs))
        Text(stringResource(R.string.codecs_supported_count, viewModel.supportedCodecs().size), Modifier.padding(horizontal = 16.dp))
        // Each encoder entry is destructured into a name, a type, and a hardware flag. Hardware
        // encoders show just the type; software encoders get the type followed by a bullet and the
        // software-encoding label.
        encoders.forEach { (name, type, hardware) ->
            SettingRow(name, if (hardware) type else "$type • ${stringResource(R.string.software_encoding)}")
        }
        // Turning the switch on leaves `allCodecs` false and only raises the confirmation dialog,
        // so the switch stays off unless the user confirms. Turning it off needs no confirmation.
        SwitchRow(stringResource(R.string.enable_all_codecs), null, allCodecs) { on ->
            if (on) confirmAllCodecs = true else enableAllCodecs(false)
        }
    }
    // The dialog's callback clears `showInfo`, which removes the dialog on the next composition.
    if (showInfo) InfoDialog(viewModel) { showInfo = false }
    if (confirmAllCodecs) {
        // Tapping outside the dialog or pressing Cancel only clears the flag, leaving `allCodecs`
        // and the view model unchanged. Only the confirm button enables all codecs.
        AlertDialog(
            onDismissRequest = { confirmAllCodecs = false },
            title = { AreYouSureText() },
            text = {
                Column {
                    Text(stringResource(R.string.enable_all_codecs_warn_dialog))
                    // The five warnings are shown as bullet lines in exactly this list order.
                    listOf(R.string.warn_crashes, R.string.warn_bug_reports, R.string.warn_battery_life, R.string.warn_time, R.string.warn_hands_melt)
                        .forEach { Text("• ${stringResource(it)}") }
                    Text(stringResource(R.string.step_away_codecs), fontWeight = FontWeight.Bold)
                }
            },
            confirmButton = {
                TextButton({ enableAllCodecs(true); confirmAllCodecs = false }) { EnableAllCodecsText() }
            },
            dismissButton = { TextButton({ confirmAllCodecs = false }) { CancelText() } },
        )
    }
}
