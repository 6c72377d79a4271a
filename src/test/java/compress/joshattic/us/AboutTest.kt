/*
 * Robolectric UI tests of the About page, the licence list and the first-run flow, all driven
 * through the pair that appRule returns. Each test opens a settings page by its string label and
 * taps by text. It then checks the nodes on screen, the intent the activity started, the
 * clipboard, or the view model's codec list. FirstRunTest builds its rule with fresh = true so
 * that the permission and what's-new screens appear, while AboutTest uses the default rule.
 */
package compress.joshattic.us

import android.Manifest
import android.content.ClipboardManager
import android.content.Intent
import android.media.MediaFormat
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import compress.joshattic.us.ui.components.Links
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class AboutTest {
    private val app = appRule()
    @get:Rule val rules = app.second
    private val ui get() = app.first

    @Test
    fun aboutShowsTheVersionAndOpensItsLinks() {
        ui.openSettings(string(R.string.about_compressor_title))
        ui.onNodeWithText(string(R.string.version_format, BuildConfig.VERSION_NAME)).assertIsDisplayed()
        ui.tap(string(R.string.view_on_github))
        // Robolectric records the intent that the link tap started instead of launching it, and
        // nextStartedActivity takes that recorded intent so its action and URI can be checked.
        val view = shadowOf(ui.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to Links.GITHUB, view.action to view.dataString)
    }

    @Test
    fun theInfoDialogCopiesTheDeviceFacts() {
        ui.openSettings(string(R.string.about_compressor_title))
        ui.onNodeWithContentDescription(string(R.string.info_content_desc)).performClick()
        ui.tap(string(R.string.info_copy_clipboard))
        // The copy button must have put the device facts on the system clipboard, and they are
        // read back from the first item of the primary clip.
        val copied = context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(copied.contains(string(R.string.info_app_version, BuildConfig.VERSION_NAME)))
        // The expected text "15 (API 35)" matches the SDK level that this Robolectric runtime
        // reports.
        assertTrue(copied.contains(string(R.string.info_android, "15 (API 35)")))
    }

    @Test
    fun enableAllCodecsAsksFirstAndThenOffersEveryEncoderType() {
        // Both encoders are registered, yet until the dialog is confirmed only AVC is offered, so
        // VP8 must be filtered out until all codecs are enabled.
        listOf(MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_VIDEO_VP8).forEach(::addEncoder)
        ui.openSettings(string(R.string.about_compressor_title), string(R.string.enable_all_codecs))
        ui.onNodeWithText(string(R.string.step_away_codecs)).assertIsDisplayed()
        assertEquals(listOf(MediaFormat.MIMETYPE_VIDEO_AVC), ui.viewModel.supportedCodecs())
        // Limiting the match to a node inside a dialog picks the confirm button rather than the
        // settings row behind it, which has the same text.
        ui.onNode(hasText(string(R.string.enable_all_codecs)) and hasAnyAncestor(isDialog())).performClick()
        assertEquals(listOf(MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_VIDEO_VP8), ui.viewModel.supportedCodecs())
        ui.onNodeWithText(string(R.string.codecs_supported_count, 2)).assertIsDisplayed()
    }

    @Test
    fun theLicencesListTheLibrariesOfTheJson() {
        ui.openSettings(string(R.string.open_source_licenses))
        // The licences appear asynchronously, so the test polls for up to five seconds until a
        // library name from the JSON shows, instead of asserting once.
        ui.waitUntil(5000) { ui.onAllNodes(hasText("Activity Compose")).fetchSemanticsNodes().isNotEmpty() }
    }
}

@RunWith(AndroidJUnit4::class)
class FirstRunTest {
    /**
     * With fresh = true the app starts as on a first install, so the permission screen comes
     * first.
     */
    private val app = appRule(fresh = true)
    @get:Rule val rules = app.second
    private val ui get() = app.first

    @Test
    fun declineGoesOnAndWhatsNewShowsOncePerVersion() {
        ui.tap(string(R.string.decline_permission))
        ui.onNodeWithText(string(R.string.whats_new_1_title)).assertIsDisplayed()
        // Three taps of Next move from the first what's-new page to the fourth.
        repeat(3) { ui.tap(string(R.string.next)) }
        ui.onNodeWithText(string(R.string.whats_new_4_title)).assertIsDisplayed()
        ui.tap(string(R.string.whats_new_button))
        // Recreating the activity proves that both dismissals persist, because neither screen
        // returns and the main screen's add-video button shows instead.
        ui.activityRule.scenario.recreate()
        ui.onNodeWithText(string(R.string.whats_new_title)).assertDoesNotExist()
        ui.onNodeWithText(string(R.string.permission_screen_title)).assertDoesNotExist()
        ui.onNodeWithContentDescription(string(R.string.add_video_desc)).assertIsDisplayed()
    }

    @Test
    fun grantAsksAndroidForThePermissions() {
        ui.tap(string(R.string.grant_permission))
        // The list equality proves that READ_MEDIA_VIDEO is the only permission requested.
        assertEquals(listOf(Manifest.permission.READ_MEDIA_VIDEO), shadowOf(ui.activity).lastRequestedPermission.requestedPermissions.toList())
    }
}
