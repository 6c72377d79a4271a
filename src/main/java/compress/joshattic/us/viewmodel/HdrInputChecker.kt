/*
 * Binds a context and input URI so that the view model's HDR check runs with no arguments.
 */
package compress.joshattic.us.viewmodel

import android.content.Context
import android.net.Uri

internal class HdrInputChecker(
    private val viewModel: CompressorViewModel,
    private val context: Context,
    private val inputUri: Uri,
) {
    fun check(): Boolean = viewModel.isHdr(context, inputUri)
}
