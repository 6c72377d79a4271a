package compress.joshattic.us.ui.screens.settings

import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.padding

import compress.joshattic.us.R
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.mikepenz.aboutlibraries.ui.compose.android.produceLibraries
import com.mikepenz.aboutlibraries.ui.compose.m3.LibrariesContainer

/**
 * Cached composable lambdas for LicensesScreen.
 */
object `ComposableSingletons$LicensesScreenKt` {
    /**
     * The title is inset 10 dp from the start edge, the same as the general settings title.
     */
    internal val `lambda$_1126834484`: @Composable () -> Unit = {
        androidx.compose.material3.Text(
            text = androidx.compose.ui.res.stringResource(R.string.open_source_licenses),
            modifier = androidx.compose.ui.Modifier.padding(start = 10.dp),
            fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
        )
    }

    /**
     * The back string lets screen readers announce the icon, and the onSurface tint follows the
     * theme.
     */
    internal val `lambda$_550895898`: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            imageVector = androidx.compose.material.icons.Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = androidx.compose.ui.res.stringResource(R.string.back),
            tint = androidx.compose.material3.MaterialTheme.colorScheme.onSurface
        )
    }
}

/** The open-source licences, from raw/aboutlibraries. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LicensesScreen(onBack: () -> Unit) {
    val singletons = `ComposableSingletons$LicensesScreenKt`
    val libraries by produceLibraries(R.raw.aboutlibraries)
    Scaffold(
        topBar = {
            TopAppBar(title = singletons.`lambda$_1126834484`, navigationIcon = { IconButton(onBack, content = singletons.`lambda$_550895898`) })
        },
    ) { padding ->
        LibrariesContainer(libraries, Modifier.padding(padding).fillMaxSize())
    }
}
