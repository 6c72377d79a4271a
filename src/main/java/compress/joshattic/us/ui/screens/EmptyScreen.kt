@file:OptIn(ExperimentalMaterial3Api::class)

package compress.joshattic.us.ui.screens

import android.content.Intent
import android.provider.MediaStore
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import compress.joshattic.us.R
import compress.joshattic.us.model.CompressorUiState
import compress.joshattic.us.viewmodel.CompressorViewModel

@Composable
fun EmptyScreen(state: CompressorUiState, viewModel: CompressorViewModel, onOpenSettings: () -> Unit) {
    val context = LocalContext.current
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let { viewModel.loadVideo(context, it) }
    }
    val galleryPicker = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.data?.let { viewModel.loadVideo(context, it) }
    }
    val galleryTitle = stringResource(R.string.select_gallery_app)
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.title_compressor)) },
                actions = {
                    IconButton(onOpenSettings) {
                        Icon(Icons.Filled.Settings, contentDescription = stringResource(R.string.settings_content_desc))
                    }
                },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            FilledTonalIconButton(
                onClick = {
                    if (viewModel.prefs.getInt(CompressorViewModel.KEY_PICKER_MODE, 0) == PICKER_GALLERY_APP) {
                        val pick = Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI).setType("video/*")
                        galleryPicker.launch(Intent.createChooser(pick, galleryTitle))
                    } else {
                        photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly))
                    }
                },
                modifier = Modifier.size(120.dp),
                content = ComposableSingletonsEmptyScreen.addVideoIconLambda,
            )
            Text(stringResource(R.string.select_video), style = MaterialTheme.typography.titleMedium)
            state.errorMsg?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}

/** The video picker setting's values. */
const val PICKER_PHOTO_PICKER = 0
const val PICKER_GALLERY_APP = 1
