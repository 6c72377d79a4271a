package compress.joshattic.us.ui.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import compress.joshattic.us.R

/**
 * Collection of composable singleton lambdas used by [CompressingScreen].
 */
object ComposableSingletonsCompressingScreen {
    /**
     * Renders a single animated character of the progress display.
     */
    @Suppress("ktlint")
    internal val targetCharLambda: @Composable() (AnimatedContentScope.(Char) -> Unit) =
        { targetChar ->
            Text(
                text = targetChar.toString(),
                color = Color.White,
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold,
            )
        }

    /**
     * Label of the cancel button.
     */
    @Suppress("ktlint")
    internal val cancelButtonLambda: @Composable() (RowScope.() -> Unit) =
        {
            Text(
                text = stringResource(R.string.cancel),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
        }
}
