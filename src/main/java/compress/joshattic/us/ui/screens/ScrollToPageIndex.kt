package compress.joshattic.us.ui.screens

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

/**
 * A named wrapper that scrolls the [PagerState] to a specific [index].
 */
internal class ScrollToPageIndex(private val pagerState: PagerState, private val index: Int) {
    /**
     * The index is fixed at construction, so every invocation targets the same page.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        pagerState.animateScrollToPage(index)
    }
}
