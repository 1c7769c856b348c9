/*
 * Checks under Robolectric that the TencentLive module and its player and pusher views carry JS
 * calls to the live SDK, and that they return the expected codes and raise the expected events.
 * Each test builds a fresh MainActivity whose appContext appends every event to one list, and stop
 * destroys that activity unless the test already did. Views are made with createView, attached as
 * content and called with callView, taking JS-style arguments where numbers are Doubles. The SDK
 * object is then read from the view's first child and its recorded state compared. Results are 0
 * on success, -1 while a view is uninitialized or released, and a negative code that also appears
 * in onError.
 */
package app.livestream

import android.graphics.Bitmap
import android.view.ViewGroup
import com.tencent.live2.V2TXLiveDef.V2TXLiveAudioQuality
import com.tencent.live2.V2TXLiveDef.V2TXLiveFillMode
import com.tencent.live2.V2TXLiveDef.V2TXLiveMirrorType
import com.tencent.live2.V2TXLiveDef.V2TXLiveRotation
import com.tencent.live2.V2TXLiveDef.V2TXLiveVideoResolution
import com.tencent.live2.V2TXLiveDef.V2TXLiveVideoResolutionMode
import com.tencent.live2.V2TXLivePremier
import com.tencent.live2.impl.V2TXLivePlayerImpl
import com.tencent.live2.impl.V2TXLivePusherImpl
import com.tencent.rtmp.ui.TXCloudVideoView
import expo.modules.kotlin.views.ExpoView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TencentLiveModuleTest {
    /**
     * Built anew in start before each test.
     */
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Each entry is (source, name, body). The source is the view or module name, and
     * startPlayPlaysAndReportsEachStage filters on it.
     */
    private val events = mutableListOf<Triple<String, String, Map<String, Any?>?>>()
    private val app get() = controller.get().appContext

    @Before
    fun start() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        app.listener = { source, name, body -> events += Triple(source, name, body) }
    }

    @After
    fun stop() {
        // Some tests destroy the activity themselves, so stop skips destroying it a second time.
        if (!controller.get().isDestroyed) controller.destroy()
    }

    /**
     * setContentView replaces any earlier content, so each test shows one view at a time.
     */
    private fun attach(name: String) = app.createView(name).also { controller.get().setContentView(it) }

    private fun detach(view: ExpoView) = (view.parent as ViewGroup).removeView(view)

    private fun ExpoView.call(function: String, vararg args: Any?) = app.callView(this, function, *args)

    /**
     * Assumes the view's first child is a TXCloudVideoView. Its source is the SDK object the view
     * drives, cast to the player or pusher implementation to inspect it.
     */
    private fun ExpoView.sdk() = (getChildAt(0) as TXCloudVideoView).source

    /**
     * The !! requires every event with this name to carry a body.
     */
    private fun events(name: String) = events.filter { it.second == name }.map { it.third!! }

    /**
     * initialize must come before startPlay. Without it startPlay answers -1, as
     * playerAnswersMinusOneUntilInitializedAndAfterRelease shows.
     */
    private fun playing(): ExpoView = attach("TencentLivePlayerView").apply {
        call("initialize")
        assertEquals(0, call("startPlay", "rtmp://live.example/app/stream"))
    }

    @Test
    fun setUserIdReachesTheSdk() {
        assertEquals(true, app.call("TencentLive", "setUserId", "anchor-1"))
        assertEquals("anchor-1", V2TXLivePremier.currentUserId)
    }

    @Test
    fun setUserIdAsyncSettlesItsPromise() {
        assertEquals(true, app.call("TencentLive", "setUserIdAsync", "viewer-2"))
        assertEquals("viewer-2", V2TXLivePremier.currentUserId)
    }

    @Test
    fun setLogConfigKeepsEachFlagInItsPlace() {
        // The first flag must reach enableConsole and the second enableObserver. Passing false and
        // true shows whether the two were swapped.
        assertEquals(true, app.call("TencentLive", "setLogConfig", false, true))
        assertFalse(V2TXLivePremier.currentLogConfig.enableConsole)
        assertTrue(V2TXLivePremier.currentLogConfig.enableObserver)
    }

    @Test
    fun destroyingTheModuleClearsTheSdkObserver() {
        // An observer set beforehand must be gone once destroying the activity has destroyed its
        // appContext.
        V2TXLivePremier.setObserver(V2TXLivePremier.V2TXLivePremierObserver())
        controller.destroy()
        assertNull(V2TXLivePremier.currentObserver)
    }

    @Test
    fun playerAnswersMinusOneUntilInitializedAndAfterRelease() {
        val player = attach("TencentLivePlayerView")
        assertEquals(-1, player.call("isPlaying"))
        assertEquals(-1, player.call("startPlay", "rtmp://live.example/app/stream"))
        player.call("initialize")
        assertEquals(0, player.call("isPlaying"))
        player.call("release")
        assertEquals(-1, player.call("isPlaying"))
    }

    @Test
    fun detachingReleasesThePlayer() {
        // Detaching releases the player, and attaching it again does not initialize it again. This
        // differs from the pusher, which answers 0 after being reattached.
        val player = playing()
        detach(player)
        assertEquals(-1, player.call("isPlaying"))
        controller.get().setContentView(player)
        assertEquals(-1, player.call("isPlaying"))
    }

    @Test
    fun startPlayPlaysAndReportsEachStage() {
        val player = playing()
        assertEquals(1, player.call("isPlaying"))
        assertEquals("rtmp://live.example/app/stream", (player.sdk() as V2TXLivePlayerImpl).url)
        // A successful startPlay must raise exactly these three player events, in this order.
        assertEquals(
            listOf("onConnected", "onVideoLoading", "onVideoPlaying"),
            events.filter { it.first == "TencentLivePlayerView" }.map { it.second },
        )
        assertEquals(true, events("onVideoPlaying").single()["firstPlay"])
        assertEquals(0, player.call("stopPlay"))
        assertEquals(0, player.call("isPlaying"))
    }

    @Test
    fun unplayableUrlReportsOnError() {
        val player = attach("TencentLivePlayerView").apply { call("initialize") }
        val result = player.call("startPlay", "ftp://files.example/video")
        // The failed startPlay returns the same code onError carries. That code is negative, and
        // isPlaying stays 0.
        assertEquals(result, events("onError").single()["code"])
        assertTrue((result as Int) < 0)
        assertEquals(0, player.call("isPlaying"))
    }

    @Test
    fun pauseAndResumeReachTheSdk() {
        val player = playing()
        val sdk = player.sdk() as V2TXLivePlayerImpl
        assertEquals(0, player.call("pauseVideo"))
        assertEquals(0, player.call("pauseAudio"))
        assertTrue(sdk.videoPaused && sdk.audioPaused)
        assertEquals(0, player.call("resumeVideo"))
        assertEquals(0, player.call("resumeAudio"))
        assertFalse(sdk.videoPaused || sdk.audioPaused)
    }

    @Test
    fun playerMapsNumbersToSdkSettings() {
        val player = playing()
        val sdk = player.sdk() as V2TXLivePlayerImpl
        // Numbers out of range fall back to a default. Fill mode 1 gives Fit and 7 gives Fill,
        // while rotation 3 gives 270 and 9 gives 0.
        player.call("setRenderFillMode", 1.0)
        assertEquals(V2TXLiveFillMode.V2TXLiveFillModeFit, sdk.fillMode)
        player.call("setRenderFillMode", 7.0)
        assertEquals(V2TXLiveFillMode.V2TXLiveFillModeFill, sdk.fillMode)
        player.call("setRenderRotation", 3.0)
        assertEquals(V2TXLiveRotation.V2TXLiveRotation270, sdk.rotation)
        player.call("setRenderRotation", 9.0)
        assertEquals(V2TXLiveRotation.V2TXLiveRotation0, sdk.rotation)
        // Cache modes 0, 1 and 2 give the (min, max) pairs (1, 5), (1, 1) and (5, 5). The unknown
        // mode 8 gives the same pair as 0.
        val caches = listOf(0.0, 1.0, 2.0, 8.0).map { player.call("setCacheMode", it); sdk.cacheParams }
        assertEquals(listOf(1f to 5f, 1f to 1f, 5f to 5f, 1f to 5f), caches)
        assertEquals(0, player.call("setPlayoutVolume", 40.0))
        assertEquals(40, sdk.volume)
    }

    @Test
    fun volumeOutOfRangeIsClampedWithOnWarning() {
        val player = playing()
        // 150 is clamped to 100, and the onWarning message names the value that was passed.
        player.call("setPlayoutVolume", 150.0)
        assertEquals(100, (player.sdk() as V2TXLivePlayerImpl).volume)
        assertTrue(events("onWarning").single()["message"].toString().contains("150"))
    }

    @Test
    fun volumeEvaluationAndSeiReachTheSdk() {
        val player = playing()
        player.call("setPlayoutVolume", 35.0)
        // The evaluation event reports volume 35, the playout volume set just before.
        assertEquals(0, player.call("enableVolumeEvaluation", 300.0))
        assertEquals(35, events("onAudioVolumeEvaluationUpdate").single()["volume"])
        // The payload type 5.0 arrives from JS as a Double and reaches the SDK as the Int 5.
        assertEquals(0, player.call("enableReceiveSeiMessage", true, 5.0))
        assertEquals(5, (player.sdk() as V2TXLivePlayerImpl).seiPayloadType)
    }

    @Test
    fun showDebugViewAndSnapshot() {
        val player = attach("TencentLivePlayerView").apply { call("initialize") }
        // A snapshot before anything plays answers with a negative code. After startPlay it
        // answers 0 and onSnapshotComplete reports success.
        assertTrue((player.call("snapshot") as Int) < 0)
        player.call("startPlay", "https://live.example/stream.flv")
        player.call("showDebugView", true)
        assertTrue((player.sdk() as V2TXLivePlayerImpl).debugView)
        assertEquals(0, player.call("snapshot"))
        assertEquals(true, events("onSnapshotComplete").single()["success"])
    }

    @Test
    fun cameraSwitchesOnlyToTheOtherSide() {
        val pusher = attach("TencentLivePusherView")
        val sdk = pusher.sdk() as V2TXLivePusherImpl
        assertEquals(0, pusher.call("startCamera", true))
        // The camera is already on the front side, so switchCamera(true) answers -1.
        // switchCamera(false) moves it to the back and answers 0.
        assertEquals(-1, pusher.call("switchCamera", true))
        assertEquals(0, pusher.call("switchCamera", false))
        assertFalse(sdk.deviceManager.isFrontCamera)
        assertEquals(0, pusher.call("stopCamera"))
        assertFalse(sdk.camera)
    }

    @Test
    fun microphoneAndScreenCapture() {
        val pusher = attach("TencentLivePusherView")
        val sdk = pusher.sdk() as V2TXLivePusherImpl
        pusher.call("startMicrophone")
        pusher.call("startScreenCapture")
        assertTrue(sdk.microphone && sdk.screenCapture)
        // Stopping each source answers 0 and clears its flag in the SDK.
        assertEquals(0, pusher.call("stopMicrophone"))
        assertEquals(0, pusher.call("stopScreenCapture"))
        assertFalse(sdk.microphone || sdk.screenCapture)
    }

    @Test
    fun pushReportsItsStatusAndStops() {
        val pusher = attach("TencentLivePusherView")
        pusher.call("startCamera", true)
        assertEquals(0, pusher.call("startPush", "rtmp://push.example/live/room"))
        assertEquals(1, pusher.call("isPushing"))
        assertEquals(0, pusher.call("stopPush"))
        assertEquals(0, pusher.call("isPushing"))
        // One start and stop reports push status 1, then 2, then 0. With the camera on, no warning
        // is raised.
        assertEquals(listOf(1, 2, 0), events("onPushStatusUpdate").map { it["status"] })
        assertTrue(events("onWarning").isEmpty())
    }

    @Test
    fun pushWithoutVideoWarnsAndBadUrlErrs() {
        val pusher = attach("TencentLivePusherView")
        // Pushing with no camera started raises exactly one onWarning. The http URL then fails
        // with the code onError reports, and isPushing stays 0.
        pusher.call("startPush", "rtmp://push.example/live/room")
        assertEquals(1, events("onWarning").size)
        val result = pusher.call("startPush", "http://push.example/live")
        assertEquals(result, events("onError").single()["code"])
        assertEquals(0, pusher.call("isPushing"))
    }

    @Test
    fun pusherMapsNumbersToSdkSettings() {
        val pusher = attach("TencentLivePusherView")
        val sdk = pusher.sdk() as V2TXLivePusherImpl
        // Resolution 9 with mode 1 gives 960x540 landscape. The unknown resolution 42 with mode 0
        // falls back to 1280x720 portrait.
        pusher.call("setVideoQuality", 9.0, 1.0)
        assertEquals(V2TXLiveVideoResolution.V2TXLiveVideoResolution960x540, sdk.videoQuality!!.videoResolution)
        assertEquals(V2TXLiveVideoResolutionMode.V2TXLiveVideoResolutionModeLandscape, sdk.videoQuality!!.videoResolutionMode)
        pusher.call("setVideoQuality", 42.0, 0.0)
        assertEquals(V2TXLiveVideoResolution.V2TXLiveVideoResolution1280x720, sdk.videoQuality!!.videoResolution)
        assertEquals(V2TXLiveVideoResolutionMode.V2TXLiveVideoResolutionModePortrait, sdk.videoQuality!!.videoResolutionMode)
        // Audio quality 2 gives Speech, and the unknown 5 gives Default. Render mirror 2 gives
        // Disable and 0 gives Auto, and rotation 1 gives 90.
        pusher.call("setAudioQuality", 2.0)
        assertEquals(V2TXLiveAudioQuality.V2TXLiveAudioQualitySpeech, sdk.audioQuality)
        pusher.call("setAudioQuality", 5.0)
        assertEquals(V2TXLiveAudioQuality.V2TXLiveAudioQualityDefault, sdk.audioQuality)
        assertEquals(0, pusher.call("setEncoderMirror", true))
        assertTrue(sdk.encoderMirror)
        pusher.call("setRenderMirror", 2.0)
        assertEquals(V2TXLiveMirrorType.V2TXLiveMirrorTypeDisable, sdk.renderMirror)
        pusher.call("setRenderMirror", 0.0)
        assertEquals(V2TXLiveMirrorType.V2TXLiveMirrorTypeAuto, sdk.renderMirror)
        pusher.call("setRenderRotation", 1.0)
        assertEquals(V2TXLiveRotation.V2TXLiveRotation90, sdk.rotation)
    }

    @Test
    fun virtualCameraNeedsALoadableImage() {
        val pusher = attach("TencentLivePusherView")
        val sdk = pusher.sdk() as V2TXLivePusherImpl
        // A missing image still answers 0 but leaves no virtual camera set. The 4x4 PNG below then
        // shows up in the SDK with width 4.
        assertEquals(0, pusher.call("startVirtualCamera", "file:///no/such/image.png"))
        assertNull(sdk.virtualCamera)
        val image = File.createTempFile("cover", ".png")
        image.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertEquals(0, pusher.call("startVirtualCamera", "file://" + image.path))
        assertEquals(4, sdk.virtualCamera!!.width)
        assertEquals(0, pusher.call("stopVirtualCamera"))
        assertNull(sdk.virtualCamera)
    }

    @Test
    fun pusherDebugViewReleaseAndReattach() {
        val pusher = attach("TencentLivePusherView")
        val sdk = pusher.sdk() as V2TXLivePusherImpl
        // showDebugView on the pusher returns Unit, which JS sees as undefined.
        assertEquals(Unit, pusher.call("showDebugView", true))
        assertTrue(sdk.debugView)
        pusher.call("release")
        assertTrue(sdk.released)
        // Released but still attached, the pusher answers -1. Detaching it and attaching it again
        // gives a usable pusher that answers 0.
        assertEquals(-1, pusher.call("isPushing"))
        detach(pusher)
        controller.get().setContentView(pusher)
        assertEquals(0, pusher.call("isPushing"))
        detach(pusher)
        // sdk() is read again rather than reusing the earlier sdk, so whatever SDK object the view
        // holds after reattaching must be released when the view is detached.
        assertTrue((pusher.sdk() as V2TXLivePusherImpl).released)
    }
}
