/*
 * Holds fixed composable lambdas for the result screen: a large check icon, a warning icon and
 * heading, and labels for the dismiss, share, delete, cancel, compress-another and coffee actions.
 * Each is an object property built once, so the screen passes one shared instance on every use.
 * Lambdas with a RowScope receiver fill Row-based slots such as button contents, while those
 * without one fill plain slots. No icon carries a content description, and all text is read with
 * stringResource at composition, so it follows the current locale.
 */
package compress.joshattic.us.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import compress.joshattic.us.R

/**
 * Collection of composable singleton lambdas used by [ResultScreen].
 */
object ComposableSingletonsResultScreen {
    /**
     * The AnimatedVisibilityScope receiver means this runs as AnimatedVisibility content, so its
     * enter and exit animations come from the caller. The tint follows the theme's primary colour.
     */
    @Suppress("ktlint")
    internal val animatedCheckIconLambda: @Composable() (AnimatedVisibilityScope.() -> Unit) =
        {
            Icon(
                modifier = Modifier.size(120.dp),
                imageVector = Icons.Outlined.CheckCircle,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary,
            )
        }

    /**
     * Tinted with the theme's error colour and given no description, so screen readers skip it.
     */
    @Suppress("ktlint")
    internal val warningIconLambda: @Composable() (() -> Unit) =
        {
            Icon(
                imageVector = Icons.Outlined.Warning,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.error,
            )
        }

    /**
     * Heading for the warnings: bold weight at the surrounding size. It takes no receiver, so it
     * fits a plain slot rather than a Row-based one.
     */
    @Suppress("ktlint")
    internal val warningDetailsLambda: @Composable() (() -> Unit) =
        {
            Text(
                text = stringResource(R.string.warning_details),
                fontWeight = FontWeight.Bold,
            )
        }

    /**
     * Bold text only. The RowScope receiver lets it serve as a button's content, and no size is
     * set, so the button's text style decides it.
     */
    @Suppress("ktlint")
    internal val dismissLambda: @Composable() (RowScope.() -> Unit) =
        {
            Text(
                text = stringResource(R.string.dismiss),
                fontWeight = FontWeight.Bold,
            )
        }

    /**
     * maxLines = 1 keeps the label on one line in a narrow button. The 4.dp gap is half of the
     * 8.dp used by reportErrorLambda.
     */
    @Suppress("ktlint")
    internal val shareButtonLambda: @Composable() (RowScope.() -> Unit) =
        {
            Icon(
                modifier = Modifier.size(18.dp),
                imageVector = Icons.Filled.Share,
                contentDescription = null,
            )
            Spacer(modifier = Modifier.width(4.dp))
            Text(
                text = stringResource(R.string.share),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        }

    /**
     * Uses the same error tint as warningIconLambda, and has no description, so screen readers
     * skip it.
     */
    @Suppress("ktlint")
    internal val deleteIconLambda: @Composable() (() -> Unit) =
        {
            Icon(
                imageVector = Icons.Outlined.Delete,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.error,
            )
        }

    /**
     * Title for the delete confirmation. It takes no receiver, unlike deleteActionLambda below,
     * which fills a Row-based slot.
     */
    @Suppress("ktlint")
    internal val deleteConfirmTitleLambda: @Composable() (() -> Unit) =
        {
            Text(
                text = stringResource(R.string.delete_confirm_title),
                fontWeight = FontWeight.Bold,
            )
        }

    /**
     * Unlike deleteIconLambda, this sets no error tint, so the text takes whatever colour its
     * container provides. It is bold at the inherited size.
     */
    @Suppress("ktlint")
    internal val deleteActionLambda: @Composable() (RowScope.() -> Unit) =
        {
            Text(
                text = stringResource(R.string.delete_action),
                fontWeight = FontWeight.Bold,
            )
        }

    /**
     * Same cancel string as the compressing screen but without its 18.sp size, so it takes the
     * enclosing text style's size.
     */
    @Suppress("ktlint")
    internal val cancelLambda: @Composable() (RowScope.() -> Unit) =
        {
            Text(
                text = stringResource(R.string.cancel),
                fontWeight = FontWeight.Bold,
            )
        }

    /**
     * Bold at the surrounding size, the same form as dismissLambda and cancelLambda; only the
     * string resource differs.
     */
    @Suppress("ktlint")
    internal val compressAnotherLambda: @Composable() (RowScope.() -> Unit) =
        {
            Text(
                text = stringResource(R.string.compress_another_video),
                fontWeight = FontWeight.Bold,
            )
        }

    /**
     * labelMedium sets the size and spacing, while the explicit bold weight overrides the style's
     * weight. The tertiary colour is read from the current theme.
     */
    @Suppress("ktlint")
    internal val buyCoffeeLambda: @Composable() (RowScope.() -> Unit) =
        {
            Text(
                text = stringResource(R.string.buy_coffee),
                color = MaterialTheme.colorScheme.tertiary,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold,
            )
        }
}
