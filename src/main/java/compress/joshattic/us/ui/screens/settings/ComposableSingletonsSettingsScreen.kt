/*
 * Holds the fixed composable pieces of the settings screen as lambdas built once inside a
 * singleton object: the title, back arrow, search placeholder, and search and clear icons. Callers
 * can pass these same instances into slot parameters instead of allocating new lambdas on each
 * recomposition. None of them takes parameters or keeps state. Text comes from resources through
 * stringResource and colors from MaterialTheme each time a lambda is composed, so they follow the
 * current locale and theme.
 */
package compress.joshattic.us.ui.screens.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import compress.joshattic.us.R

object ComposableSingletonsSettingsScreen {
    @JvmField
    val titleLambda: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.settings_title),
            modifier = androidx.compose.ui.Modifier.padding(start = 10.0.dp),
            fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
        )
    }
    @JvmField
    val backIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(id = R.string.back),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }
    @JvmField
    val searchHintLambda: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.search_settings_hint),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyLarge
        )
    }
    @JvmField
    val searchIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = stringResource(id = R.string.search_icon_desc),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
    @JvmField
    val clearSearchIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Clear,
            contentDescription = stringResource(id = R.string.clear_search_desc),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
