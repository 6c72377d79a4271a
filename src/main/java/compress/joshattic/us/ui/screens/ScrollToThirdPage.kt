package compress.joshattic.us.ui.screens

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

/**
 * A named wrapper that scrolls the [PagerState] to the third page.
 */
internal class ScrollToThirdPage(private val pagerState: PagerState) {
    /**
     * Index 2 is the third page. The call returns only after the scroll animation settles.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        pagerState.animateScrollToPage(2)
    }
}
