package compress.joshattic.us.ui.screens

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

/**
 * A named wrapper that scrolls the [PagerState] to the second page.
 */
internal class ScrollToSecondPage(private val pagerState: PagerState) {
    /**
     * Index 1 is the second page because pager indices start at zero.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        pagerState.animateScrollToPage(1)
    }
}
