package compress.joshattic.us.ui.screens

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

/**
 * A named wrapper that scrolls the [PagerState] to the first page.
 */
internal class ScrollToFirstPage(private val pagerState: PagerState) {
    /**
     * Pager indices start at zero, so 0 is the first page. The call suspends until the animation
     * ends.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        pagerState.animateScrollToPage(0)
    }
}
