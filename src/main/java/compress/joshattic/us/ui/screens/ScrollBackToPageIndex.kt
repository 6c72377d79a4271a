package compress.joshattic.us.ui.screens

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

/**
 * A named wrapper that scrolls the [PagerState] to a specific [index].
 */
internal class ScrollBackToPageIndex(private val pagerState: PagerState, private val index: Int) {
    /**
     * The target index is set once per instance. Cancelling the calling coroutine stops the
     * animation partway.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        pagerState.animateScrollToPage(index)
    }
}
