/*
 * Renders the settings screen for target-size presets and the dialogs it opens.
 * PresetsSettingsScreen holds four pieces of local state: the ids being deleted, an add flag, the
 * preset under edit and a reset-confirm flag. Each flag or value decides which dialog is drawn
 * after the scaffold. A delete first marks an id, so its row animates out and a keyed effect is
 * started and handed the view model's delete function. Add, edit and reset call the view model
 * directly from their dialogs. PresetDialog serves both add and edit, and the fixed text and icons
 * come from the singleton object.
 */
package compress.joshattic.us.ui.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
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
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.window.DialogProperties
import compress.joshattic.us.model.CompressorUiState
import compress.joshattic.us.model.TargetSizePreset
import compress.joshattic.us.viewmodel.CompressorViewModel

/** Shared, state-free composable content used by the presets settings screen. */
object ComposableSingletonsPresetsSettingsScreen {
    /**
     * Each content lambda is created once, when the object is initialised, so every recomposition
     * passes the same instance. Lambdas with a RowScope receiver are button contents, and the rest
     * fill title, text or icon slots.
     */
    internal val confirmResetLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.reset_to_default),
            color = MaterialTheme.colorScheme.error,
            fontWeight = FontWeight.Bold,
        )
    }

    internal val cancelResetLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel), fontWeight = FontWeight.Bold)
    }

    internal val resetConfirmMessageLambda: @Composable () -> Unit = {
        Text(stringResource(R.string.reset_presets_confirm_message))
    }

    internal val resetConfirmTitleLambda: @Composable () -> Unit = {
        Text(stringResource(R.string.reset_presets_confirm_title), fontWeight = FontWeight.Bold)
    }

    internal val backIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.back),
            tint = MaterialTheme.colorScheme.onSurface,
        )
    }

    /**
     * The error colour is drawn at 80% alpha, because the first parameter of Color.copy is alpha.
     * A null contentDescription leaves this icon without a spoken label.
     */
    internal val deleteIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.error.copy(0.8f),
        )
    }

    internal val editIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    /**
     * The icon, the 4 dp spacer and the label are laid out side by side in the button's row.
     */
    internal val addPresetLambda: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        Spacer(Modifier.width(4.dp))
        Text(
            text = stringResource(R.string.add_preset),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelMedium,
        )
    }

    internal val cancelEditLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel), fontWeight = FontWeight.Bold)
    }

    /**
     * This is the same confirmation as resetPresetsLambda, shown as a compact icon-and-label
     * button at the top of the screen.
     */
    internal val resetToDefaultLambda: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        Spacer(Modifier.width(4.dp))
        Text(
            text = stringResource(R.string.reset_to_default),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelMedium,
        )
    }

    internal val cancelAddLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel), fontWeight = FontWeight.Bold)
    }

    internal val resetPresetsLambda: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.reset_presets_to_default), fontWeight = FontWeight.Bold)
    }

    internal val saveAddLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.save_action), fontWeight = FontWeight.Bold)
    }

    internal val addLabelHintLambda: @Composable () -> Unit = {
        Text(stringResource(R.string.preset_label_hint))
    }

    internal val saveEditLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.save_action), fontWeight = FontWeight.Bold)
    }

    internal val editLabelHintLambda: @Composable () -> Unit = {
        Text(stringResource(R.string.preset_label_hint))
    }

    internal val sizeHintLambda: @Composable () -> Unit = {
        Text(stringResource(R.string.target_size_mb_hint))
    }

    internal val titleLambda: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.tab_presets),
            modifier = Modifier.padding(start = 10.dp),
            fontWeight = FontWeight.Bold,
        )
    }
}

/** The target-size presets: add, edit, delete (after a 250 ms exit) and reset to the defaults. */
@Composable
fun PresetsSettingsScreen(state: CompressorUiState, viewModel: CompressorViewModel, onBack: () -> Unit) {
    // This is only a short alias, and no state lives in the object.
    val singletons = ComposableSingletonsPresetsSettingsScreen
    // Holds an immutable set inside the state, so adding an id replaces the whole set and triggers
    // recomposition. Adding an id that is already present yields an equal set, which changes
    // nothing.
    val deletingPresetIds = remember { mutableStateOf(emptySet<String>()) }
    var adding by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf<TargetSizePreset?>(null) }
    var confirmReset by remember { mutableStateOf(false) }
    // One effect is composed for each marked id and keyed by that id. The effect receives the
    // delete function, the id and the set state itself.
    deletingPresetIds.value.forEach { id ->
        LaunchedEffect(id) { deletePresetEffect(viewModel::deleteTargetSizePreset, id, deletingPresetIds) }
    }
    SettingsScaffold(singletons.titleLambda, singletons.backIconLambda, onBack) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Both this button and the outlined button lower down only raise the confirmation
            // flag; neither resets anything directly.
            TextButton({ adding = true }, content = singletons.addPresetLambda)
            TextButton({ confirmReset = true }, content = singletons.resetToDefaultLambda)
        }
        // Rows come from state.presets, not from the local set. A marked preset therefore stays in
        // the list until the view model removes it, and only its visibility is switched off.
        state.presets.forEach { preset ->
            AnimatedVisibility(preset.id !in deletingPresetIds.value, exit = shrinkVertically(tween(250)) + fadeOut(tween(250))) {
                // The size is formatted with Float.toString, so a preset of 10 MB shows as "10.0".
                SettingRow(preset.label, stringResource(R.string.preset_summary_format, preset.sizeMb.toString())) {
                    Row {
                        IconButton({ editing = preset }, content = singletons.editIconLambda)
                        // Only marks the id; the effect loop above picks it up on the next
                        // composition.
                        IconButton({ deletingPresetIds.value += preset.id }, content = singletons.deleteIconLambda)
                    }
                }
            }
        }
        OutlinedButton({ confirmReset = true }, Modifier.padding(vertical = 8.dp), content = singletons.resetPresetsLambda)
    }
    // A null preset makes the dialog start with empty fields, and a save adds a new preset.
    if (adding) {
        PresetDialog(
            R.string.add_size_preset_title, null, singletons.addLabelHintLambda, singletons.saveAddLambda,
            singletons.cancelAddLambda, { adding = false },
        ) { label, size -> viewModel.addTargetSizePreset(label, size) }
    }
    // Editing is driven by the preset object itself. The save keeps the original id and sends only
    // the new label and size.
    editing?.let { preset ->
        PresetDialog(
            R.string.edit_size_preset_title, preset, singletons.editLabelHintLambda, singletons.saveEditLambda,
            singletons.cancelEditLambda, { editing = null },
        ) { label, size -> viewModel.updateTargetSizePreset(preset.id, label, size) }
    }
    // The reset runs only from the confirm button. Dismissing the dialog by tapping outside it or
    // pressing back only clears the flag.
    if (confirmReset) {
        AlertDialog(
            onDismissRequest = { confirmReset = false },
            title = singletons.resetConfirmTitleLambda,
            text = singletons.resetConfirmMessageLambda,
            confirmButton = {
                TextButton({ viewModel.resetTargetSizePresets(); confirmReset = false }, content = singletons.confirmResetLambda)
            },
            dismissButton = { TextButton({ confirmReset = false }, content = singletons.cancelResetLambda) },
        )
    }
}

/**
 * The title is a string resource id, resolved inside the dialog. The hint and button contents are
 * passed in so the add and edit dialogs can each supply their own.
 */
@Composable
private fun PresetDialog(
    title: Int,
    preset: TargetSizePreset?,
    labelHint: @Composable () -> Unit,
    saveLabel: @Composable RowScope.() -> Unit,
    cancelLabel: @Composable RowScope.() -> Unit,
    onDismiss: () -> Unit,
    onSave: (String, Float) -> Unit,
) {
    // Both fields are seeded once, when the dialog enters composition. For example, a preset of 25
    // MB starts the size field as "25.0".
    var label by remember { mutableStateOf(preset?.label.orEmpty()) }
    var size by remember { mutableStateOf(preset?.sizeMb?.toString().orEmpty()) }
    // Examples: "2.5" gives 2.5, while "0", "-1" and "abc" all give null, and null disables Save.
    val sizeMb = size.toFloatOrNull()?.takeIf { it > 0f }
    // Not the platform's width: with it, a text field in a dialog never settles under Robolectric
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.padding(24.dp),
        properties = DialogProperties(usePlatformDefaultWidth = false),
        title = { Text(stringResource(title)) },
        text = {
            Column {
                // The label is kept untrimmed while typing and is trimmed only when it is saved.
                OutlinedTextField(label, { label = it }, label = labelHint, singleLine = true)
                // The decimal keyboard is only a hint, so pasted text can still be anything. That
                // is why the value is parsed through toFloatOrNull above.
                OutlinedTextField(
                    size, { size = it }, label = ComposableSingletonsPresetsSettingsScreen.sizeHintLambda,
                    singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                )
            }
        },
        confirmButton = {
            TextButton({ onSave(label.trim(), sizeMb!!); onDismiss() }, enabled = label.isNotBlank() && sizeMb != null, content = saveLabel)
        },
        dismissButton = { TextButton(onDismiss, content = cancelLabel) },
    )
}
