package compress.joshattic.us.ui.screens

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.runtime.LaunchedEffect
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
import androidx.core.content.FileProvider
import compress.joshattic.us.R
import compress.joshattic.us.model.CompressorUiState
import compress.joshattic.us.ui.components.Links
import compress.joshattic.us.ui.components.formatSize
import compress.joshattic.us.ui.components.openLink
import compress.joshattic.us.viewmodel.CompressorViewModel
import java.io.File

fun shareVideo(context: Context, output: Uri) {
    try {
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", File(output.path!!))
        val send = Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(send, context.getString(R.string.share_video_title)))
    } catch (e: Exception) {
        Toast.makeText(context, R.string.share_error, Toast.LENGTH_SHORT).show()
    }
}

@Composable
fun ResultScreen(state: CompressorUiState, viewModel: CompressorViewModel) {
    val context = LocalContext.current
    val singletons = ComposableSingletonsResultScreen
    var showWarnings by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }
    var checkVisible by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { checkVisible = true }
    val consent = rememberLauncherForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {
        viewModel.finishDeleteOriginal(context, it.resultCode == Activity.RESULT_OK)
    }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AnimatedVisibility(checkVisible, enter = scaleIn() + fadeIn(), content = singletons.animatedCheckIconLambda)
        Text(stringResource(R.string.compression_complete), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text("${stringResource(R.string.original)}: ${formatSize(context, state.originalSize)} → ${formatSize(context, state.compressedSize)}")
        if (state.compressedSize > state.originalSize) {
            Text(stringResource(R.string.compression_larger_error), color = MaterialTheme.colorScheme.error)
        } else if (state.originalSize > 0) {
            Text("-${(100 - state.compressedSize * 100 / state.originalSize)}%", style = MaterialTheme.typography.titleLarge)
        }
        if (viewModel.prefs.getBoolean(CompressorViewModel.KEY_SHOW_STORAGE_SAVED, true)) {
            Text(stringResource(R.string.total_saved, formatSize(context, state.totalSavedBytes)))
        }
        if (state.warnings.isNotEmpty()) {
            TextButton({ showWarnings = true }) {
                singletons.warningIconLambda()
                Text(stringResource(R.string.warning_count, state.warnings.size))
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            val toFolder = viewModel.prefs.getString(CompressorViewModel.KEY_OUTPUT_TREE, null) != null
            Button({ viewModel.saveCompressedOutput(context) }, enabled = !state.isSaving && !state.isSaved) {
                Text(
                    stringResource(
                        when {
                            state.isSaving -> R.string.saving
                            state.isSaved -> R.string.saved
                            toFolder -> R.string.save_to_folder
                            else -> R.string.save_to_photos
                        }
                    )
                )
            }
            OutlinedButton({ state.outputUri?.let { shareVideo(context, it) } }, content = singletons.shareButtonLambda)
        }
        state.errorMsg?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        OutlinedButton({ confirmDelete = true }, enabled = !state.isDeleting && !state.originalDeleted) {
            singletons.deleteIconLambda()
            Text(
                stringResource(
                    when {
                        state.isDeleting -> R.string.deleting_original
                        state.originalDeleted -> R.string.original_deleted
                        else -> R.string.delete_original
                    }
                )
            )
        }
        if (state.originalDeleted) Text(stringResource(R.string.delete_original_success))
        Button(viewModel::clearVideo, content = singletons.compressAnotherLambda)
        TextButton({ openLink(context, Links.COFFEE) }, content = singletons.buyCoffeeLambda)
    }
    if (showWarnings) {
        AlertDialog(
            onDismissRequest = { showWarnings = false },
            icon = singletons.warningIconLambda,
            title = singletons.warningDetailsLambda,
            text = { Column { state.warnings.forEach { Text("• $it") } } },
            confirmButton = { TextButton({ showWarnings = false }, content = singletons.dismissLambda) },
        )
    }
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            icon = singletons.deleteIconLambda,
            title = singletons.deleteConfirmTitleLambda,
            text = {
                Text(stringResource(if (state.isSaved) R.string.delete_original_confirm_message else R.string.delete_original_confirm_unsaved_message))
            },
            confirmButton = {
                TextButton(
                    {
                        confirmDelete = false
                        viewModel.deleteOriginal(context) { consent.launch(IntentSenderRequest.Builder(it).build()) }
                    },
                    content = singletons.deleteActionLambda,
                )
            },
            dismissButton = { TextButton({ confirmDelete = false }, content = singletons.cancelLambda) },
        )
    }
}
