/*
 * Renders text as a bold title in the theme's large title style and primary color. Its
 * AnimatedContentScope receiver means it can only be called inside an AnimatedContent content
 * block.
 */
package compress.joshattic.us.ui.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun AnimatedContentScope.InfoCardTitle(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.titleLarge,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.primary
    )
}
