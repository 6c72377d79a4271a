/*
 * Provides the building blocks the settings pages share, and the settings index. SettingsScaffold
 * wraps a page in a top bar and a scrolling, padded column, while Header, SettingRow and SwitchRow
 * lay out rows. PrefSwitch and PrefChips read their value from SharedPreferences once and write
 * every change back. SettingsScreen lists the categories and, while a search query is typed, the
 * single settings too, filtered by title and subtitle; each row passes its page key to onOpen.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package compress.joshattic.us.ui.screens.settings

import android.content.SharedPreferences
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import compress.joshattic.us.R
import compress.joshattic.us.ui.components.SelectionChip

/**
 * The content sits in a Column with verticalScroll, so a page can't nest a lazy list without
 * giving it a bounded height. The Scaffold padding applies outside the scroll and the 16 dp side
 * margin inside it.
 */
@Composable
internal fun SettingsScaffold(
    title: @Composable () -> Unit,
    backIcon: @Composable () -> Unit,
    onBack: () -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    Scaffold(topBar = { TopAppBar(title = title, navigationIcon = { IconButton(onBack, content = backIcon) }, actions = actions) }) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
            content = content,
        )
    }
}

@Composable
internal fun Header(text: String) =
    Text(text, Modifier.padding(top = 16.dp, bottom = 4.dp), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)

/**
 * The row is clickable only when onClick is given, and a null subtitle leaves out the supporting
 * line.
 */
@Composable
internal fun SettingRow(title: String, subtitle: String?, onClick: (() -> Unit)? = null, trailing: @Composable (() -> Unit)? = null) =
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = subtitle?.let { { Text(it) } },
        trailingContent = trailing,
        modifier = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier,
    )

/**
 * Tapping the row reports the flipped value through the same onChange as the switch itself.
 */
@Composable
internal fun SwitchRow(title: String, subtitle: String?, checked: Boolean, onChange: (Boolean) -> Unit) =
    SettingRow(title, subtitle, { onChange(!checked) }) { Switch(checked, onChange) }

/** A switch kept in prefs under [key]. */
@Composable
internal fun PrefSwitch(prefs: SharedPreferences, key: String, default: Boolean, title: String, subtitle: @Composable (Boolean) -> String) {
    // Read once per entry into composition. A change made to the pref elsewhere shows only after
    // this leaves composition, which VideoSettingsScreen forces with key.
    var checked by remember { mutableStateOf(prefs.getBoolean(key, default)) }
    SwitchRow(title, subtitle(checked), checked) {
        checked = it
        // The state changes first, then apply() writes asynchronously.
        prefs.edit().putBoolean(key, it).apply()
    }
}

/** One choice of [options] (value to label), kept in prefs under [key]. */
@Composable
internal fun <T> PrefChips(prefs: SharedPreferences, key: String, default: T, options: List<Pair<T, String>>) {
    // The stored value is cast unchecked. Because of erasure, a value of another type passes
    // without error and simply matches no option, leaving no chip selected.
    @Suppress("UNCHECKED_CAST")
    var selected by remember { mutableStateOf((prefs.all[key] as T?) ?: default) }
    Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEach { (value, label) ->
            SelectionChip(selected == value, {
                selected = value
                // Only Int values are written as ints; anything else is written as its toString. T
                // must therefore be Int or a type that reads back equal from a string, such as
                // String.
                prefs.edit().apply { if (value is Int) putInt(key, value) else putString(key, value.toString()) }.apply()
            }, label)
        }
    }
}

/** [subtitle] 0 for none. */
private data class SettingEntry(val title: Int, val subtitle: Int, val page: String)

/** The categories, then the settings that search also finds, each with the page that holds it. */
private val CATEGORIES = listOf(
    SettingEntry(R.string.general_settings_title, R.string.category_general_subtitle, "general"),
    SettingEntry(R.string.display_settings_title, R.string.category_display_subtitle, "general"),
    SettingEntry(R.string.tab_video, R.string.category_video_subtitle, "video"),
    SettingEntry(R.string.tab_audio, R.string.category_audio_subtitle, "audio"),
    SettingEntry(R.string.tab_presets, R.string.category_presets_subtitle, "presets"),
    SettingEntry(R.string.about_compressor_title, 0, "about"),
    SettingEntry(R.string.open_source_licenses, 0, "licenses"),
)
/**
 * These rows appear only while searching. Their subtitles give search more text to match, and
 * several point at the same page.
 */
private val SETTINGS = listOf(
    SettingEntry(R.string.video_picker_setting_title, R.string.video_picker_setting_subtitle, "general"),
    SettingEntry(R.string.auto_save_photos_title, R.string.auto_save_photos_subtitle, "general"),
    SettingEntry(R.string.output_location_title, R.string.output_location_default, "general"),
    SettingEntry(R.string.extra_size_cushion_title, R.string.extra_size_cushion_desc, "general"),
    SettingEntry(R.string.header_device_workarounds, R.string.workaround_none, "general"),
    SettingEntry(R.string.filename_builder_title, R.string.filename_builder_subtitle, "general"),
    SettingEntry(R.string.show_bitrate, R.string.show_bitrate_subtitle, "general"),
    SettingEntry(R.string.show_storage_saved_title, R.string.show_storage_saved_subtitle, "general"),
    SettingEntry(R.string.show_target_size_preset_title, R.string.show_target_size_preset_subtitle, "general"),
    SettingEntry(R.string.default_video_codec, R.string.default_video_codec_desc, "video"),
    SettingEntry(R.string.default_resolution, R.string.header_default_video_options, "video"),
    SettingEntry(R.string.default_framerate, R.string.header_default_video_options, "video"),
    SettingEntry(R.string.default_preset_title, R.string.default_preset_desc, "video"),
    SettingEntry(R.string.default_audio_bitrate, R.string.header_default_audio_options, "audio"),
    SettingEntry(R.string.default_mute_audio, R.string.default_mute_audio_desc, "audio"),
    SettingEntry(R.string.add_size_preset_title, R.string.category_presets_subtitle, "presets"),
)

@Composable
fun SettingsScreen(onBack: () -> Unit, onOpen: (String) -> Unit) {
    val singletons = ComposableSingletonsSettingsScreen
    // Saveable, so the query survives configuration changes.
    var query by rememberSaveable { mutableStateOf("") }
    // A blank query shows only the categories, unfiltered. Otherwise categories and settings are
    // matched on the trimmed query, ignoring case, so " Bit" finds any title or subtitle
    // containing "bit".
    val entries = (if (query.isBlank()) CATEGORIES else CATEGORIES + SETTINGS).map {
        // A subtitle of 0 becomes null, because 0 is not a resource id that stringResource can
        // resolve.
        Triple(stringResource(it.title), if (it.subtitle != 0) stringResource(it.subtitle) else null, it.page)
    }.filter { (title, subtitle) ->
        query.isBlank() || title.contains(query.trim(), true) || subtitle?.contains(query.trim(), true) == true
    }
    SettingsScaffold(singletons.titleLambda, singletons.backIconLambda, onBack) {
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = singletons.searchHintLambda,
            leadingIcon = singletons.searchIconLambda,
            trailingIcon = if (query.isNotEmpty()) ({ IconButton({ query = "" }, content = singletons.clearSearchIconLambda) }) else null,
            singleLine = true,
        )
        // Can show only for a non-blank query, since a blank one lists every category.
        if (entries.isEmpty()) Text(stringResource(R.string.no_settings_found), Modifier.padding(16.dp))
        // Several entries share the "general" page key.
        entries.forEach { (title, subtitle, page) -> SettingRow(title, subtitle, { onOpen(page) }) }
    }
}
