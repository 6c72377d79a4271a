/*
 * Pairs a filename token key with the string resource for its label.
 */
package compress.joshattic.us.ui.screens.settings

import androidx.annotation.StringRes

internal data class TokenChipItem(
    val key: String,
    @StringRes val labelRes: Int
)
