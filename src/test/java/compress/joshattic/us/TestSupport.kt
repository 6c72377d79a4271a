/*
 * Shared Robolectric helpers for Compose tests of MainActivity. appRule builds a chain that resets
 * shared preferences and the view-model factory singleton before the compose rule launches the
 * activity, while tests query nodes through the compose half. testVideo, describeVideo and
 * addEncoder supply what Robolectric lacks: a real clip in the cache, metadata for its URI and an
 * encoder. pickVideo and tap drive the screen, waiting for idle so results land before assertions.
 */
package compress.joshattic.us

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import compress.joshattic.us.viewmodel.CompressorViewModel
import java.io.File
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

val context: Context get() = ApplicationProvider.getApplicationContext()
val prefs get() = context.getSharedPreferences("compressor", Context.MODE_PRIVATE)!!

/** MainActivity, started with the permission prompt and what's new already seen (unless [fresh]). */
fun appRule(fresh: Boolean = false): Pair<AppRule, RuleChain> {
    val compose = createAndroidComposeRule<MainActivity>()
    // This runs outside the compose rule, so its writes happen before the activity is created and
    // reads its first-run flags.
    val seen = TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                prefs.edit().clear().commit() // prefs outlive a test here, and so does the factory's application
                // Nulls the private static _instance field by reflection, which depends on that
                // field name existing in the lifecycle library.
                ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
                // With fresh, prefs stay empty, so the permission prompt and what's new behave as
                // on a first launch.
                if (!fresh) {
                    prefs.edit().putBoolean(KEY_PERMISSION_ASKED, true)
                        .putString(KEY_WHATS_NEW_SEEN, context.getString(R.string.whats_new_version)).commit()
                }
                base.evaluate()
            }
        }
    }
    // The first element is for node queries, and the second is the chain tests register, with seen
    // as the outer rule around compose.
    return compose to RuleChain.outerRule(seen).around(compose)
}

fun string(id: Int, vararg args: Any): String = context.getString(id, *args)

/**
 * Takes CompressorViewModel from the activity's own store, so tests get the instance the screen
 * uses.
 */
val AppRule.viewModel get() = ViewModelProvider(activity)[CompressorViewModel::class.java]

/** The test video, copied into the cache, as a file URI. */
fun testVideo(): Uri {
    // The fixed name means each call overwrites the same cache file.
    val file = File(context.cacheDir, "holiday.mp4")
    // Reads tiny.mp4 from the classpath root, and the !! fails the test at once if that resource
    // is absent.
    CompressorViewModel::class.java.getResourceAsStream("/tiny.mp4")!!.use { input -> file.outputStream().use { input.copyTo(it) } }
    return Uri.fromFile(file)
}

/** What the media probe reads for [uri] (Robolectric has no media framework). */
fun describeVideo(uri: Uri, width: Int = 64, height: Int = 48, durationMs: Long = 1000, frames: Int = 10) {
    // Metadata is registered per data source, so the probe sees these values only when it opens
    // this same uri.
    val source = DataSource.toDataSource(context, uri)
    mapOf(
        MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "$width",
        MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "$height",
        MediaMetadataRetriever.METADATA_KEY_DURATION to "$durationMs",
        MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT to "$frames",
        MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO to "yes",
    ).forEach { (key, value) -> ShadowMediaMetadataRetriever.addMetadata(source, key, value) }
}

/** Taps the add-video button and answers the picker with [uri]; returns the picker's intent. */
fun AppRule.pickVideo(uri: Uri): Intent {
    onNodeWithContentDescription(string(R.string.add_video_desc)).performClick()
    waitForIdle()
    // The click must have started an activity for result, and its intent is then answered below.
    val started = shadowOf(activity).nextStartedActivityForResult
    // Replying RESULT_OK with data set to uri mimics a picker returning that video.
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
    // This second wait lets the result handler and recomposition finish before the caller asserts.
    waitForIdle()
    return started.intent
}

/** Clicks the node with [text], scrolled into view where it sits in a scrolling layout. */
fun AppRule.tap(text: String, substring: Boolean = false) = onNodeWithText(text, substring).run {
    // runCatching ignores the failure performScrollTo raises when the node has no scrolling
    // parent.
    runCatching { performScrollTo() }
    performClick()
}

/** An encoder for [type] in the device's codec list (Robolectric's is empty). */
fun addEncoder(type: String) {
    // The listed codec advertises Surface input and a 1920x1080 video format for the type.
    ShadowMediaCodecList.addCodec(
        MediaCodecInfoBuilder.newBuilder().setName("enc.$type").setIsEncoder(true).setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createVideoFormat(type, 1920, 1080))
                .setIsEncoder(true).setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatSurface)).build()
        ).build()
    )
    // ShadowMediaCodec also needs a config: 64-byte input and output buffers, with a callback that
    // leaves the data untouched.
    ShadowMediaCodec.addEncoder(type, ShadowMediaCodec.CodecConfig(64, 64) { _, _ -> })
}
