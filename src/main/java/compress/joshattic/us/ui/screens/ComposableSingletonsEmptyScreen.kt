/*
 * Holds one composable lambda that draws the filled Add icon at 48 dp with a localized content
 * description; since it is a val on an object, every reference gets the same lambda instance.
 */
package compress.joshattic.us.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import compress.joshattic.us.R

/**
 * Collection of composable singleton lambdas used by [EmptyScreen].
 */
object ComposableSingletonsEmptyScreen {
    /**
     * stringResource is composable, so the description is only looked up while this lambda runs
     * inside a composition.
     */
    @Suppress("ktlint")
    internal val addVideoIconLambda: @Composable() (() -> Unit) =
        {
            Icon(
                imageVector = Icons.Filled.Add,
                contentDescription = stringResource(R.string.add_video_desc),
                modifier = Modifier.size(48.dp),
            )
        }
}
