package compress.joshattic.us.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import compress.joshattic.us.R
import compress.joshattic.us.model.CompressorUiState
import compress.joshattic.us.ui.components.Links
import compress.joshattic.us.ui.components.copyToClipboard
import compress.joshattic.us.ui.components.deviceInfo
import compress.joshattic.us.ui.components.openLink
import compress.joshattic.us.ui.components.shareText
import compress.joshattic.us.viewmodel.CompressorViewModel

@Composable
fun CompressionFailedScreen(state: CompressorUiState, viewModel: CompressorViewModel) {
    val context = LocalContext.current
    var showDetails by remember { mutableStateOf(false) }
    val logs = listOfNotNull(state.compressionError, state.compressionErrorDetails, deviceInfo(context, state.supportedCodecs))
        .joinToString("\n\n")
    val singletons = ComposableSingletonsCompressionFailedScreen
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.compression_failed_title), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(state.compressionError.orEmpty(), color = MaterialTheme.colorScheme.error)
        Box(Modifier.clickable { showDetails = true }.padding(8.dp)) { singletons.errorDetailsLambda() }
        OutlinedButton({ copyToClipboard(context, logs) }, content = singletons.copyLogsLambda)
        OutlinedButton({ shareText(context, logs) }, content = singletons.shareLambda)
        OutlinedButton({ openLink(context, Links.ISSUES) }, content = singletons.openIssueTrackerLambda)
        Button({ openLink(context, Links.NEW_ISSUE) }, content = singletons.reportErrorLambda)
        Button(
            {
                viewModel.dismissError()
                viewModel.startCompression(context, state.videoCodec)
            },
            content = singletons.tryAgainLambda,
        )
        if ((viewModel.lastOutputFile?.length() ?: 0L) > 0L) TextButton(viewModel::keepFailedOutput, content = singletons.saveAnywayLambda)
    }
    if (showDetails) {
        AlertDialog(
            onDismissRequest = { showDetails = false },
            title = singletons.errorDetailsLambda,
            text = { Text(state.compressionErrorDetails.orEmpty(), Modifier.verticalScroll(rememberScrollState())) },
            confirmButton = { TextButton({ showDetails = false }, content = singletons.okLambda) },
        )
    }
}
