/*
 * Shares small helpers and dialogs across the screens. Plain functions wrap Android intents, the
 * clipboard and size formatting. deviceInfo builds a text report that InfoDialog shows, copies and
 * shares through those helpers. Most dialogs only report choices through callbacks, so callers
 * such as CompressorApp decide what an answer means and persist it; InfoDialog alone calls the
 * view model itself. WhatsNewDialog steps a pager through a fixed list of string pairs.
 */
package compress.joshattic.us.ui.components

import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import compress.joshattic.us.BuildConfig
import compress.joshattic.us.R
import compress.joshattic.us.model.CompressorUiState
import compress.joshattic.us.model.TargetSizeWarning
import compress.joshattic.us.ui.screens.ScrollBackToPageIndex
import compress.joshattic.us.ui.screens.ScrollToPageIndex
import compress.joshattic.us.viewmodel.CompressorViewModel
import kotlinx.coroutines.launch

/** Addresses that the app links to (stand-ins, as the README says). */
object Links {
    /**
     * InfoDialog opens GITHUB through openLink.
     */
    const val GITHUB = "https://example.com/compressor"
    const val ISSUES = "https://example.com/compressor/issues"
    const val NEW_ISSUE = "https://example.com/compressor/issues/new"
    const val COFFEE = "https://example.com/compressor/coffee"
}

/**
 * FLAG_ACTIVITY_NEW_TASK lets this start from any Context, not just an Activity; the platform
 * requires it when the caller is not an Activity.
 */
fun openLink(context: Context, url: String) =
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

/**
 * The clip label is the first 40 characters of the text, and the full text is the content. The !!
 * throws if the clipboard service is absent.
 */
fun copyToClipboard(context: Context, text: String) =
    context.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText(text.take(40), text))

/**
 * Wraps the send intent in a chooser with no title, and adds the same new-task flag as openLink.
 */
fun shareText(context: Context, text: String) = context.startActivity(
    Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
)

/** Bytes as KB, MB or GB. */
fun formatSize(context: Context, bytes: Long): String = when {
    // Thresholds are binary: 1L shl 30 is 1,073,741,824 bytes. For example, 1,572,864 bytes falls
    // to the MB branch as 1.5, and 512 bytes to the KB branch as 0.5. Zero or negative sizes also
    // take the KB branch.
    bytes >= 1L shl 30 -> context.getString(R.string.unit_gb, bytes / (1024f * 1024f * 1024f))
    bytes >= 1L shl 20 -> context.getString(R.string.unit_mb, bytes / (1024f * 1024f))
    else -> context.getString(R.string.unit_kb, bytes / 1024f)
}

/**
 * A thin wrapper so call sites pass a plain label string instead of a Text slot.
 */
@Composable
fun SelectionChip(selected: Boolean, onClick: () -> Unit, label: String, enabled: Boolean = true) {
    FilterChip(selected = selected, onClick = onClick, label = { Text(label) }, enabled = enabled)
}

/** The picked video's basic facts; a tap shows or hides the details, and the title follows. */
@Composable
fun InfoCard(state: CompressorUiState) {
    val context = LocalContext.current
    // Held with remember, not rememberSaveable, so the card starts collapsed again after the
    // activity is recreated.
    var expanded by remember { mutableStateOf(false) }
    Card(Modifier.fillMaxWidth().clickable { expanded = !expanded }) {
        Column(Modifier.padding(16.dp)) {
            // The title string swaps between two resources as expanded flips, and AnimatedContent
            // animates the change.
            AnimatedContent(targetState = expanded, label = "InfoCardTitle") {
                InfoCardTitle(stringResource(if (it) R.string.basic_info_header else R.string.header_basic_info))
            }
            Text("${state.originalName} • ${formatSize(context, state.originalSize)}")
            if (expanded) {
                // Integer division and toInt truncate. For example, durationMs 95,500 shows as 95
                // s and a 29.97 fps source as 29 fps.
                Text("${state.originalWidth}×${state.originalHeight} • ${state.originalFps.toInt()} fps • ${state.durationMs / 1000} s")
                // originalBitrate is divided by 1000, so 2,500,000 shows as 2500 kbps.
                Text("${state.originalBitrate / 1000} kbps${if (state.isHdr) " • HDR" else ""}")
            }
        }
    }
}

/** The device's facts as text, for the info dialog, its copy and its share. */
fun deviceInfo(context: Context, codecs: List<String>): String {
    val activityManager = context.getSystemService(ActivityManager::class.java)!!
    val memory = ActivityManager.MemoryInfo().also { activityManager.getMemoryInfo(it) }
    val gles = activityManager.deviceConfigurationInfo.glEsVersion
    // One fact per line. Chipset uses Build.SOC_MODEL on API 31 and up, since it exists only
    // there, and Build.HARDWARE before. RAM is total memory passed through formatSize.
    return listOf(
        context.getString(R.string.info_app_name, context.getString(R.string.app_name)),
        context.getString(R.string.info_app_version, BuildConfig.VERSION_NAME),
        context.getString(R.string.info_android, "${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"),
        context.getString(R.string.info_device, "${Build.MANUFACTURER} ${Build.MODEL}"),
        context.getString(R.string.info_chipset, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Build.SOC_MODEL else Build.HARDWARE),
        context.getString(R.string.info_gpu, "OpenGL ES $gles"),
        context.getString(R.string.info_ram, formatSize(context, memory.totalMem)),
        context.getString(R.string.info_supported_codecs, codecs.joinToString()),
    ).joinToString("\n")
}

@Composable
fun InfoDialog(viewModel: CompressorViewModel, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Rebuilt on every recomposition, so the report reflects the codec list at that moment.
    val text = deviceInfo(context, viewModel.supportedCodecs())
    var confirmAllCodecs by remember { mutableStateOf(false) }
    // While confirming, this dialog replaces the info dialog instead of stacking on it. Confirm
    // and cancel both reset the flag, so the info dialog returns. setAllCodecsEnabled(true) runs
    // only on confirm.
    if (confirmAllCodecs) {
        AlertDialog(
            onDismissRequest = { confirmAllCodecs = false },
            title = { AreYouSureText() },
            text = { Text(stringResource(R.string.enable_all_codecs_warn_dialog)) },
            confirmButton = {
                TextButton({ viewModel.setAllCodecsEnabled(true); confirmAllCodecs = false }) { EnableAllCodecsButtonText() }
            },
            dismissButton = { TextButton({ confirmAllCodecs = false }) { InfoDialogCancelLabel() } },
        )
        // Stops here so the info dialog is not also shown behind the confirmation.
        return
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.info_title)) },
        text = {
            Column {
                Text(text)
                Row {
                    // Copies the exact text shown above, then confirms it with a short toast.
                    TextButton({
                        copyToClipboard(context, text)
                        Toast.makeText(context, R.string.info_copied, Toast.LENGTH_SHORT).show()
                    }) { Text(stringResource(R.string.info_copy_clipboard)) }
                    TextButton({ shareText(context, text) }) { ShareButtonText() }
                }
                Row {
                    TextButton({ openLink(context, Links.GITHUB) }) { ViewOnGithubButtonText() }
                    // Only raises the confirmation; nothing changes until it is accepted.
                    TextButton({ confirmAllCodecs = true }) { EnableAllCodecsButtonText() }
                }
            }
        },
        confirmButton = { TextButton(onDismiss) { InfoDialogCancelResLabel() } },
    )
}

@Composable
fun TargetSizeWarning(
    warning: TargetSizeWarning,
    onAcceptSuggestion: () -> Unit,
    onAcceptAll: () -> Unit,
    onClose: () -> Unit,
) {
    // Locale.US fixes a dot as the decimal separator on any device, so 12.34 shows as "12.3 MB".
    val mb = { size: Float -> "%.1f MB".format(java.util.Locale.US, size) }
    // Tapping outside counts as close. The confirm button takes the suggested size, and the second
    // dismiss button accepts every warning, as the callback names pass through.
    AlertDialog(
        onDismissRequest = onClose,
        title = { TargetSizeWarningTitle() },
        text = {
            Column {
                Text(stringResource(R.string.target_size_warning, mb(warning.requestedMb)))
                Text(stringResource(R.string.target_size_limits, mb(warning.minMb), mb(warning.maxMb)))
                Text(stringResource(R.string.target_size_warning_details, mb(warning.suggestedMb)))
            }
        },
        confirmButton = { TextButton(onAcceptSuggestion) { AcceptSuggestionButtonText() } },
        dismissButton = {
            Row {
                TextButton(onClose) { CloseButtonText() }
                TextButton(onAcceptAll) { AcceptAllButtonText() }
            }
        },
    )
}

/**
 * Title and description resource pairs, one per pager page, in display order.
 */
private val WHATS_NEW = listOf(
    R.string.whats_new_1_title to R.string.whats_new_1_desc, R.string.whats_new_2_title to R.string.whats_new_2_desc,
    R.string.whats_new_3_title to R.string.whats_new_3_desc, R.string.whats_new_4_title to R.string.whats_new_4_desc,
)

@Composable
fun WhatsNewDialog(onDone: () -> Unit) {
    // Page count comes from WHATS_NEW, so adding a pair adds a page with no other change.
    val pagerState = rememberPagerState { WHATS_NEW.size }
    val scope = rememberCoroutineScope()
    AlertDialog(
        onDismissRequest = onDone,
        title = { Text(stringResource(R.string.whats_new_title)) },
        text = {
            HorizontalPager(pagerState) { page ->
                Column {
                    Text(stringResource(WHATS_NEW[page].first), style = MaterialTheme.typography.titleMedium)
                    Text(stringResource(WHATS_NEW[page].second))
                }
            }
        },
        confirmButton = {
            val page = pagerState.currentPage
            if (page < WHATS_NEW.lastIndex) {
                // On pages 0 to 2 of the four, the button scrolls one page forward. The value
                // ScrollToPageIndex returns is invoked with the launched coroutine's scope.
                TextButton({ scope.launch { ScrollToPageIndex(pagerState, page + 1)(this) } }) { Text(stringResource(R.string.next)) }
            } else {
                // Only the last page offers onDone, though tapping outside the dialog also calls
                // it, which marks the version as seen.
                TextButton(onDone) { Text(stringResource(R.string.whats_new_button)) }
            }
        },
        dismissButton = {
            val page = pagerState.currentPage
            if (page > 0) IconButton({ scope.launch { ScrollBackToPageIndex(pagerState, page - 1)(this) } }) { BackIcon() }
        },
    )
}

@Composable
fun PermissionPrompt(onGrant: () -> Unit, onDecline: () -> Unit) {
    // Tapping outside counts as a decline, so it is also recorded as asked.
    AlertDialog(
        onDismissRequest = onDecline,
        title = { Text(stringResource(R.string.permission_screen_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.permission_screen_subtitle))
                // Three fixed cards, each pairing a title resource with a description resource.
                listOf(
                    R.string.permission_card_videos_title to R.string.permission_card_videos_desc,
                    R.string.permission_card_storage_title to R.string.permission_card_storage_desc,
                    R.string.permission_card_network_title to R.string.permission_card_network_desc,
                ).forEach { (title, desc) ->
                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(12.dp)) {
                            Text(stringResource(title), style = MaterialTheme.typography.titleSmall)
                            Text(stringResource(desc))
                        }
                    }
                }
                Text(stringResource(R.string.permission_screen_footer), style = MaterialTheme.typography.bodySmall)
            }
        },
        confirmButton = { TextButton(onGrant) { GrantPermissionButtonText() } },
        dismissButton = { TextButton(onDecline) { DeclinePermissionButtonText() } },
    )
}
