/*
 * Holds fixed composable lambdas for the compression-failed screen: a heading for the error
 * details and the contents of its action buttons. Each is built once as an object property, so
 * every use shares one instance rather than a new closure per composition. Labels are bold and
 * read their text with stringResource when composed, so they follow the current locale. None sets
 * a font size; only saveAnywayLambda changes the colour, and only reportErrorLambda adds an icon.
 */
package compress.joshattic.us.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import compress.joshattic.us.R

/**
 * Collection of composable singleton lambdas used by [CompressionFailedScreen].
 */
object ComposableSingletonsCompressionFailedScreen {
    /**
     * Kept in an object, so the same lambda instance is passed on every recomposition. No fontSize
     * is set, so the size comes from the surrounding text style and only the weight is forced.
     */
    @Suppress("ktlint")
    internal val errorDetailsLambda: @Composable() (() -> Unit) =
        {
            Text(
                text = stringResource(R.string.error_details),
                fontWeight = FontWeight.Bold,
            )
        }

    /**
     * The RowScope receiver lets this go straight into a Row-based content slot, such as a
     * button's.
     */
    @Suppress("ktlint")
    internal val copyLogsLambda: @Composable() (RowScope.() -> Unit) =
        {
            Text(
                text = stringResource(R.string.copy_logs),
                fontWeight = FontWeight.Bold,
            )
        }

    /**
     * Same form as copyLogsLambda; only the string resource differs. A change of style here should
     * be mirrored in the sibling labels to keep the row consistent.
     */
    @Suppress("ktlint")
    internal val shareLambda: @Composable() (RowScope.() -> Unit) =
        {
            Text(
                text = stringResource(R.string.share),
                fontWeight = FontWeight.Bold,
            )
        }

    /**
     * Text only with no icon, unlike reportErrorLambda. It is bold, and its size comes from the
     * surrounding style like the other labels here.
     */
    @Suppress("ktlint")
    internal val openIssueTrackerLambda: @Composable() (RowScope.() -> Unit) =
        {
            Text(
                text = stringResource(R.string.open_issue_tracker),
                fontWeight = FontWeight.Bold,
            )
        }

    /**
     * Uses the framework's android.R.string.ok, so this label needs no app string resource.
     */
    @Suppress("ktlint")
    internal val okLambda: @Composable() (RowScope.() -> Unit) =
        {
            Text(
                text = stringResource(android.R.string.ok),
                fontWeight = FontWeight.Bold,
            )
        }

    /**
     * Keeps the default content colour, unlike the dimmed saveAnywayLambda, so the two buttons
     * differ in emphasis. It is bold with inherited size, like okLambda above.
     */
    @Suppress("ktlint")
    internal val tryAgainLambda: @Composable() (RowScope.() -> Unit) =
        {
            Text(
                text = stringResource(R.string.try_again),
                fontWeight = FontWeight.Bold,
            )
        }

    /**
     * Dimmed label, so saving despite the failure looks like a secondary action.
     */
    @Suppress("ktlint")
    internal val saveAnywayLambda: @Composable() (RowScope.() -> Unit) =
        {
            Text(
                text = stringResource(R.string.save_anyway),
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                fontWeight = FontWeight.Bold,
            )
        }

    /**
     * The icon has no contentDescription, so screen readers skip it and the label text carries the
     * meaning. The 8.dp spacer keeps the icon apart from the text.
     */
    @Suppress("ktlint")
    internal val reportErrorLambda: @Composable() (RowScope.() -> Unit) =
        {
            Icon(
                modifier = Modifier.size(18.dp),
                imageVector = Icons.Outlined.Info,
                contentDescription = null,
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = stringResource(R.string.report_error),
                fontWeight = FontWeight.Bold,
            )
        }
}
