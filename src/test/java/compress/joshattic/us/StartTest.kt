/*
 * Launches MainActivity under Robolectric through appRule, with first-run prompts already marked
 * seen, and checks that the add-video and settings buttons show.
 */
package compress.joshattic.us

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartTest {
    private val app = appRule()
    /**
     * Only the chain is registered as the rule, so the prefs reset runs before the compose rule
     * starts the activity.
     */
    @get:Rule val rules = app.second

    @Test
    fun startsOnTheEmptyScreenWithItsAddVideoButton() {
        println(app.first.onRoot().printToString()) // the README's start command shows this
        app.first.onNodeWithContentDescription(string(R.string.add_video_desc)).assertIsDisplayed()
        app.first.onNodeWithContentDescription(string(R.string.settings_content_desc)).assertIsDisplayed()
    }
}
