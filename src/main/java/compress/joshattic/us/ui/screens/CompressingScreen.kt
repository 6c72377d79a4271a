package compress.joshattic.us.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import compress.joshattic.us.R
import compress.joshattic.us.model.CompressorUiState
import compress.joshattic.us.ui.components.formatSize
import compress.joshattic.us.viewmodel.CompressorViewModel

@Composable
fun CompressingScreen(state: CompressorUiState, viewModel: CompressorViewModel) {
    val percent = "${(state.compressionProgress * 100).toInt()}%"
    Column(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.primary),
        verticalArrangement = Arrangement.spacedBy(24.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.compressing_video_label), color = Color.White, style = MaterialTheme.typography.titleLarge)
        Row {
            // One digit a slot, counted from the end, so that each animates as it changes
            percent.forEachIndexed { i, char ->
                key(percent.length - i) {
                    AnimatedContent(targetState = char, label = "digit", content = ComposableSingletonsCompressingScreen.targetCharLambda)
                }
            }
        }
        Text(formatSize(LocalContext.current, state.currentOutputSize), color = Color.White)
        Button(viewModel::cancelCompression, content = ComposableSingletonsCompressingScreen.cancelButtonLambda)
    }
}
