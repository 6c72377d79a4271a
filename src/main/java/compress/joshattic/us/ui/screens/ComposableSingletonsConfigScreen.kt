/*
 * Holds fixed composable lambdas for the config screen: one bookmark icon, an icon and a bold
 * label each for three tabs (presets, video and audio), and three identical start-button labels.
 * Built once as object properties, each is the same instance on every use. The icons and tab
 * labels take no receiver, while the start labels have a RowScope receiver for a button's content.
 * Only the start labels fix a size, 16.sp; the rest inherit it from the enclosing style.
 */
package compress.joshattic.us.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import compress.joshattic.us.R

/**
 * Collection of composable singleton lambdas used by [ConfigScreen].
 */
object ComposableSingletonsConfigScreen {
    /**
     * contentDescription is null, so the icon is treated as decorative and screen readers skip it.
     * The movie and music icons below work the same way.
     */
    @Suppress("ktlint")
    internal val bookmarkIconLambda: @Composable() (() -> Unit) =
        {
            Icon(
                imageVector = Icons.Outlined.BookmarkBorder,
                contentDescription = null,
            )
        }

    /**
     * No fontSize is given, so the size comes from the enclosing text style while the weight is
     * forced to bold.
     */
    @Suppress("ktlint")
    internal val presetsTabLabelLambda: @Composable() (() -> Unit) =
        {
            Text(
                text = stringResource(R.string.tab_presets),
                fontWeight = FontWeight.Bold,
            )
        }

    /**
     * Filled, unlike the outlined bookmark icon. It is shown at the default icon size because no
     * size modifier is set.
     */
    @Suppress("ktlint")
    internal val movieIconLambda: @Composable() (() -> Unit) =
        {
            Icon(
                imageVector = Icons.Filled.Movie,
                contentDescription = null,
            )
        }

    /**
     * Same form as presetsTabLabelLambda, bold with the surrounding size; only R.string.tab_video
     * differs.
     */
    @Suppress("ktlint")
    internal val videoTabLabelLambda: @Composable() (() -> Unit) =
        {
            Text(
                text = stringResource(R.string.tab_video),
                fontWeight = FontWeight.Bold,
            )
        }

    /**
     * Filled and decorative like movieIconLambda, also at the default size with no modifier.
     */
    @Suppress("ktlint")
    internal val musicIconLambda: @Composable() (() -> Unit) =
        {
            Icon(
                imageVector = Icons.Filled.MusicNote,
                contentDescription = null,
            )
        }

    /**
     * Last tab label, bold with inherited size. R.string.tab_audio is resolved when composed, so
     * it follows the device language.
     */
    @Suppress("ktlint")
    internal val audioTabLabelLambda: @Composable() (() -> Unit) =
        {
            Text(
                text = stringResource(R.string.tab_audio),
                fontWeight = FontWeight.Bold,
            )
        }

    /**
     * Start button label, one instance per tab.
     */
    @Suppress("ktlint")
    internal val presetsTabStartButtonLambda: @Composable() (RowScope.() -> Unit) =
        {
            Text(
                text = stringResource(R.string.start_compression),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
        }

    /**
     * Same content as presetsTabStartButtonLambda, so a change to the start label has to be made
     * in all three.
     */
    @Suppress("ktlint")
    internal val videoTabStartButtonLambda: @Composable() (RowScope.() -> Unit) =
        {
            Text(
                text = stringResource(R.string.start_compression),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
        }

    /**
     * A separate instance like the other two; keep its size and weight in step with them.
     */
    @Suppress("ktlint")
    internal val audioTabStartButtonLambda: @Composable() (RowScope.() -> Unit) =
        {
            Text(
                text = stringResource(R.string.start_compression),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
        }
}
