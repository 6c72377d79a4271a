/*
 * Hosts the whole app in one Compose tree. The activity applies a theme and hands an
 * activity-scoped CompressorViewModel to CompressorApp, which picks a screen from the view model's
 * UI state unless a settings page is open. SettingsNavigation handles those pages by string key.
 * After the screen, CompressorApp may show one first-run dialog at a time, the permission prompt
 * before the what's-new pager, and records each answer in the view model's shared preferences.
 */
package compress.joshattic.us

import android.Manifest
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import compress.joshattic.us.model.CompressorUiState
import compress.joshattic.us.ui.components.PermissionPrompt
import compress.joshattic.us.ui.components.WhatsNewDialog
import compress.joshattic.us.ui.screens.CompressingScreen
import compress.joshattic.us.ui.screens.CompressionFailedScreen
import compress.joshattic.us.ui.screens.ConfigScreen
import compress.joshattic.us.ui.screens.EmptyScreen
import compress.joshattic.us.ui.screens.ResultScreen
import compress.joshattic.us.ui.screens.settings.AboutScreen
import compress.joshattic.us.ui.screens.settings.AudioSettingsScreen
import compress.joshattic.us.ui.screens.settings.DisplaySettingsScreen
import compress.joshattic.us.ui.screens.settings.LicensesScreen
import compress.joshattic.us.ui.screens.settings.PresetsSettingsScreen
import compress.joshattic.us.ui.screens.settings.SettingsScreen
import compress.joshattic.us.ui.screens.settings.VideoSettingsScreen
import compress.joshattic.us.viewmodel.CompressorViewModel

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme(colorScheme = if (isSystemInDarkTheme()) darkColorScheme() else lightColorScheme()) {
                // viewModel() with no key returns the instance held by this activity's
                // ViewModelStore, so compression state outlives rotation.
                Surface(Modifier.fillMaxSize()) { CompressorApp(viewModel()) }
            }
        }
    }
}

const val KEY_WHATS_NEW_SEEN = "whats_new_seen"
const val KEY_PERMISSION_ASKED = "permission_asked"

/** The screen follows the state: compressing, failed, done, configuring, or nothing picked. */
@Composable
fun CompressorApp(viewModel: CompressorViewModel) {
    val state by viewModel.uiState.collectAsState()
    // rememberSaveable keeps the open settings page across activity recreation; null means the
    // main compress flow is showing.
    var settingsPage by rememberSaveable { mutableStateOf<String?>(null) }
    val page = settingsPage
    if (page != null) {
        SettingsNavigation(page, { settingsPage = it }, viewModel, state)
    } else when {
        state.isCompressing -> {
            // Back during compression cancels it instead of leaving the activity; each branch
            // below likewise turns back into a view model action.
            BackHandler(onBack = viewModel::cancelCompression)
            CompressingScreen(state, viewModel)
        }
        state.compressionError != null -> {
            BackHandler(onBack = viewModel::dismissError)
            CompressionFailedScreen(state, viewModel)
        }
        state.outputUri != null -> {
            BackHandler(onBack = viewModel::clearVideo)
            ResultScreen(state, viewModel)
        }
        state.inputUri != null -> {
            BackHandler(onBack = viewModel::clearVideo)
            ConfigScreen(state, viewModel)
        }
        else -> EmptyScreen(state, viewModel, onOpenSettings = { settingsPage = "settings" })
    }

    val prefs = viewModel.prefs
    val version = stringResource(R.string.whats_new_version)
    // Writing a preference does not trigger recomposition. So each value is mirrored in state and
    // set alongside its write, which hides the dialog at once.
    var permissionAsked by remember { mutableStateOf(prefs.getBoolean(KEY_PERMISSION_ASKED, false)) }
    var whatsNewSeen by remember { mutableStateOf(prefs.getString(KEY_WHATS_NEW_SEEN, null)) }
    val permissions = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {}
    // Both buttons call this, so declining also marks the prompt as asked and it is never shown
    // again. The system request is launched only on grant, and its result callback above is empty.
    val permissionDone = { grant: Boolean ->
        prefs.edit().putBoolean(KEY_PERMISSION_ASKED, true).apply()
        permissionAsked = true
        if (grant) {
            permissions.launch(
                when {
                    // API 33 and up ask for READ_MEDIA_VIDEO, 29 to 32 for READ_EXTERNAL_STORAGE
                    // alone, and older releases also for WRITE_EXTERNAL_STORAGE.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> arrayOf(Manifest.permission.READ_MEDIA_VIDEO)
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                    else -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            )
        }
    }
    when {
        // The prompt comes first. Once it is answered, whatsNewSeen, which starts null, differs
        // from the version string, so the pager follows in the same session.
        !permissionAsked -> PermissionPrompt(onGrant = { permissionDone(true) }, onDecline = { permissionDone(false) })
        // Compared with the current whats_new_version resource, so changing that string shows the
        // pager again to users who saw an earlier one.
        whatsNewSeen != version -> WhatsNewDialog {
            prefs.edit().putString(KEY_WHATS_NEW_SEEN, version).apply()
            whatsNewSeen = version
        }
    }
}

@Composable
private fun SettingsNavigation(page: String, navigate: (String?) -> Unit, viewModel: CompressorViewModel, state: CompressorUiState) {
    // Back from a sub-page returns to the "settings" root, and back from the root passes null,
    // which closes settings. An unknown key also lands on the root, and SettingsScreen opens
    // sub-pages by passing their key to navigate.
    val back = { navigate(if (page == "settings") null else "settings") }
    BackHandler(onBack = back)
    when (page) {
        "general" -> DisplaySettingsScreen(state, viewModel, back)
        "video" -> VideoSettingsScreen(viewModel, back)
        "audio" -> AudioSettingsScreen(viewModel, back)
        "presets" -> PresetsSettingsScreen(state, viewModel, back)
        "about" -> AboutScreen(viewModel, back)
        "licenses" -> LicensesScreen(back)
        else -> SettingsScreen(onBack = back, onOpen = navigate)
    }
}
