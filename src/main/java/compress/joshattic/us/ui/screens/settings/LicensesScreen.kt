/*
 * Shows the licences of the bundled libraries. produceLibraries reads them from the aboutlibraries
 * raw resource, and LibrariesContainer lists them under a top bar whose back button calls onBack.
 */
package compress.joshattic.us.ui.screens.settings

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.mikepenz.aboutlibraries.ui.compose.android.produceLibraries
import com.mikepenz.aboutlibraries.ui.compose.m3.LibrariesContainer
import compress.joshattic.us.R

/** The open-source licences, from raw/aboutlibraries. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LicensesScreen(onBack: () -> Unit) {
    val singletons = ComposableSingletonsLicensesScreen
    // Delegating with by makes the screen recompose once the parsed libraries arrive.
    val libraries by produceLibraries(R.raw.aboutlibraries)
    Scaffold(
        topBar = {
            TopAppBar(title = singletons.titleLambda, navigationIcon = { IconButton(onBack, content = singletons.backIconLambda) })
        },
    ) { padding ->
        LibrariesContainer(libraries, Modifier.padding(padding).fillMaxSize())
    }
}
