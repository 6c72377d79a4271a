package compress.joshattic.us.ui.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import compress.joshattic.us.R

@Composable
private fun AreYouSureText() = Text(stringResource(R.string.are_you_sure), fontWeight = FontWeight.Bold)

/**
 * The RowScope receiver limits use to row content, such as a button's content slot.
 */
@Composable
private fun RowScope.EnableAllCodecsText() = Text(stringResource(R.string.enable_all_codecs), fontWeight = FontWeight.Bold)

@Composable
private fun RowScope.CancelText() = Text(stringResource(R.string.cancel), fontWeight = FontWeight.Bold)

/**
 * The 10.dp start padding matches the audio screen's title.
 */
@Composable
private fun AboutCompressorTitle() = Text(stringResource(R.string.about_compressor_title), modifier = Modifier.padding(start = 10.dp), fontWeight = FontWeight.Bold)

/**
 * AutoMirrored flips the arrow for right-to-left layouts, and screen readers read out the
 * description.
 */
@Composable
private fun BackIcon() = Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back), tint = MaterialTheme.colorScheme.onSurface)
