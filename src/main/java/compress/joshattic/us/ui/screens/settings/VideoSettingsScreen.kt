/*
 * Edits the defaults that loadVideo applies to each newly picked video: codec, resolution, frame
 * rate, target size as a share of the source, and preset. PrefChips and the slider store them in
 * prefs. The reset button removes those keys and bumps a counter that keys the whole block, so
 * every remembered value inside is rebuilt from prefs and shows the defaults.
 */
package compress.joshattic.us.ui.screens.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import compress.joshattic.us.R
import compress.joshattic.us.viewmodel.CompressorViewModel
import compress.joshattic.us.viewmodel.CompressorViewModel.Companion as Keys

/** The options that a newly picked video starts from. */
@Composable
fun VideoSettingsScreen(viewModel: CompressorViewModel, onBack: () -> Unit) {
    val singletons = ComposableSingletonsVideoSettingsScreen
    val prefs = viewModel.prefs
    var resets by remember { mutableIntStateOf(0) }
    SettingsScaffold(singletons.titleLambda, singletons.backIconLambda, onBack) {
        key(resets) {
            Header(stringResource(R.string.header_default_video_options))
            SettingRow(stringResource(R.string.default_video_codec), stringResource(R.string.default_video_codec_desc))
            // zip pairs the offered codecs with the three labels in order and stops at the shorter
            // list.
            PrefChips(
                prefs, Keys.KEY_DEFAULT_CODEC, Keys.OFFERED_CODECS[0],
                Keys.OFFERED_CODECS.zip(listOf(R.string.h264_compat, R.string.h265_efficient, R.string.av1_high_efficiency).map { stringResource(it) }),
            )
            SettingRow(stringResource(R.string.default_resolution), null)
            // 0 keeps the source. loadVideo applies any other stored value only when it is below
            // the video's short side.
            PrefChips(prefs, Keys.KEY_DEFAULT_RESOLUTION, 0, listOf(0 to stringResource(R.string.original)) + listOf(2160, 1440, 1080, 720, 540, 480).map { it to "${it}p" })
            SettingRow(stringResource(R.string.default_framerate), null)
            // loadVideo applies 60 only when the source runs at 50 fps or more.
            PrefChips(prefs, Keys.KEY_DEFAULT_FPS, 0, listOf(0 to stringResource(R.string.original), 60 to stringResource(R.string.fps_60), 30 to stringResource(R.string.fps_30)))
            var ratio by remember { mutableStateOf(prefs.getInt(Keys.KEY_DEFAULT_SIZE_RATIO, 50)) }
            SettingRow(stringResource(R.string.default_size_ratio, ratio), null)
            // 15 steps over 10 to 90 give 17 stops, 5 apart. loadVideo sets the target to this
            // percentage of the source size, so 50 on a 200 MiB video gives 100 MB.
            Slider(ratio.toFloat(), {
                ratio = it.toInt()
                prefs.edit().putInt(Keys.KEY_DEFAULT_SIZE_RATIO, ratio).apply()
            }, valueRange = 10f..90f, steps = 15)
            SettingRow(stringResource(R.string.default_preset_title), stringResource(R.string.default_preset_desc))
            // Presets are read from uiState.value rather than collected, so the list is as of this
            // composition.
            PrefChips(prefs, Keys.KEY_DEFAULT_PRESET, "", listOf("" to stringResource(R.string.default_preset_none)) + viewModel.uiState.value.presets.map { it.id to it.label })
        }
        OutlinedButton({
            prefs.edit().remove(Keys.KEY_DEFAULT_CODEC).remove(Keys.KEY_DEFAULT_RESOLUTION).remove(Keys.KEY_DEFAULT_FPS)
                .remove(Keys.KEY_DEFAULT_SIZE_RATIO).remove(Keys.KEY_DEFAULT_PRESET).apply()
            resets++
        }, Modifier.padding(vertical = 8.dp), content = singletons.resetDefaultsLambda)
    }
}
