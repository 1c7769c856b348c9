/*
 * Registers a module named TencentLive with a builder: three module-level calls that act on
 * V2TXLivePremier directly, a hook under the MODULE_DESTROY key, and two view types,
 * TencentLivePlayerView and TencentLivePusherView, each with its own set of named calls. The calls
 * are backed by small nested classes whose run or w method casts a positional argument array and
 * forwards it to the view or to V2TXLivePremier. The descriptor arrays built in d fix the order of
 * that array, so each class reads args in the order its registration lists them. Apart from the
 * companion log tag, the only shared state is whatever V2TXLivePremier holds.
 */
package app.livestream

import I5.r_2
import I5.s_2
import K5.c_2
import K5.d_2
import K5.e_2
import Q5.O_2
import Q5.W_2
import Q5.b_2
import android.util.Log
import com.melvotor.tencent.live.TencentLivePlayerView
import com.melvotor.tencent.live.TencentLivePusherView
import com.tencent.live2.V2TXLiveDef
import com.tencent.live2.V2TXLivePremier
import v6.a_2
import v6.l_2
import v6.p_2
import kotlin.reflect.KClass

/**
 * Each nested class reads its arguments by position from args and casts them. A short array, a
 * null or a wrongly typed argument throws at the cast, and that exception is not caught here.
 */
class TencentLiveModule : c_2() {
    
    companion object {
        /**
         * Log tag used by every Log call in the nested classes, which reach it through the
         * companion.
         */
        private val tag = "TencentLiveModule"
    }

    /**
     * Builds the module description in one pass: name, argument descriptors, module calls, the
     * destroy hook, then the two view registrations, and returns what builder.u() produces.
     */
    override fun d(): e_2 {
        val builder = d_2(this)
        builder.t("TencentLive")
        val converters = builder.o()
        // Each descriptor pairs the KClass that the a_2 object returns when invoked with the
        // object itself and the converters read from the builder, so all descriptors share one
        // converter set.
        fun arg(type: a_2) = b_2(O_2(type() as KClass<*>, false, type), converters)
        val player = arg(PlayerViewClass)
        val pusher = arg(PusherViewClass)
        val string = arg(StringClass)
        val int = arg(IntClass)
        val boolean = arg(BooleanClass)

        // setUserId and setUserIdAsync run the same steps; the first returns the Boolean outcome
        // directly, and the second hands it to a promise.
        builder.n()["setUserId"] = r_2("setUserId", arrayOf(string), W_2(Boolean::class)) { SetUserId().b(it) }
        builder.n()["setUserIdAsync"] = s_2("setUserIdAsync", arrayOf(string), SetUserIdAsync())
        builder.n()["setLogConfig"] = r_2("setLogConfig", arrayOf(boolean, boolean), W_2(Boolean::class)) { SetLogConfig().b(it) }
        // Destroy is created fresh when the hook fires, so it carries no state from earlier calls.
        builder.w()[G5.e_2.MODULE_DESTROY] = G5.a_2(G5.e_2.MODULE_DESTROY) { Destroy().invoke() }

        // Position matters in every entry below: in arrayOf(player, string), for example, args[0]
        // is the player view and args[1] the string, which is exactly how the nested classes index
        // args.
        builder.view(
            PlayerViewClass(), ::TencentLivePlayerView,
            arrayOf("onConnected", "onError", "onAudioVolumeEvaluationUpdate", "onWarning", "onVideoPlaying", "onVideoLoading", "onSnapshotComplete"),
            s_2("initialize", arrayOf(player), InitializePlayer()),
            s_2("startPlay", arrayOf(player, string), StartPlay()),
            s_2("stopPlay", arrayOf(player)) { StopPlay().b(it) },
            s_2("isPlaying", arrayOf(player)) { IsPlaying().b(it) },
            s_2("pauseVideo", arrayOf(player)) { PauseVideo().b(it) },
            s_2("resumeVideo", arrayOf(player)) { ResumeVideo().b(it) },
            s_2("pauseAudio", arrayOf(player)) { PauseAudio().b(it) },
            s_2("resumeAudio", arrayOf(player)) { ResumeAudio().b(it) },
            s_2("setRenderFillMode", arrayOf(player, int), SetRenderFillMode()),
            s_2("setRenderRotation", arrayOf(player, int), SetPlayerRenderRotation()),
            s_2("setPlayoutVolume", arrayOf(player, int), SetPlayoutVolume()),
            s_2("setCacheMode", arrayOf(player, int), SetPlayerCacheMode()),
            s_2("enableVolumeEvaluation", arrayOf(player, int), EnableVolumeEvaluation()),
            s_2("enableReceiveSeiMessage", arrayOf(player, boolean, int), EnableReceiveSeiMessage()),
            s_2("showDebugView", arrayOf(player, boolean), ShowDebugView()),
            s_2("snapshot", arrayOf(player), TakePlayerSnapshot()),
            s_2("release", arrayOf(player), ReleasePlayer()),
        )
        // The names showDebugView, setRenderRotation and release also appear in the player
        // registration; each copy is bound to its own class and takes a pusher descriptor first.
        builder.view(
            PusherViewClass(), ::TencentLivePusherView,
            arrayOf("onError", "onWarning", "onPushStatusUpdate"),
            s_2("startCamera", arrayOf(pusher, boolean)) { StartCamera().b(it) },
            s_2("stopCamera", arrayOf(pusher)) { StopCamera().b(it) },
            s_2("startMicrophone", arrayOf(pusher)) { StartMicrophone().b(it) },
            s_2("stopMicrophone", arrayOf(pusher), StopMicrophone()),
            s_2("setVideoQuality", arrayOf(pusher, int, int)) { SetVideoQuality().b(it) },
            s_2("startVirtualCamera", arrayOf(pusher, string)) { StartVirtualCamera().b(it) },
            s_2("stopVirtualCamera", arrayOf(pusher)) { StopVirtualCamera().b(it) },
            s_2("switchCamera", arrayOf(pusher, boolean)) { SwitchCamera().b(it) },
            s_2("showDebugView", arrayOf(pusher, boolean)) { ShowPusherDebugView().b(it) },
            s_2("startPush", arrayOf(pusher, string), StartPush()),
            s_2("stopPush", arrayOf(pusher), StopPush()),
            s_2("isPushing", arrayOf(pusher), IsPushing()),
            s_2("setAudioQuality", arrayOf(pusher, int), SetAudioQuality()),
            s_2("setEncoderMirror", arrayOf(pusher, boolean), SetEncoderMirror()),
            s_2("setRenderMirror", arrayOf(pusher, int), SetPusherRenderMirror()),
            s_2("setRenderRotation", arrayOf(pusher, int), SetPusherRenderRotation()),
            s_2("startScreenCapture", arrayOf(pusher), StartScreenCapture()),
            s_2("stopScreenCapture", arrayOf(pusher), StopScreenCapture()),
            s_2("release", arrayOf(pusher), ReleasePusher()),
        )
        return builder.u()
    }

    // ==================== Argument Types ====================
    object BooleanClass : a_2 {
        /**
         * Each of these objects only reports a KClass; d turns it into an argument descriptor
         * through arg.
         */
        override fun invoke() = Boolean::class
    }
    
    object StringClass : a_2 {
        override fun invoke() = String::class
    }
    
    object IntClass : a_2 {
        override fun invoke() = Int::class
    }

    // ==================== User Management ====================
    class SetUserIdAsync : p_2 {
        /**
         * The promise is resolved with true or false, never rejected, so a failed SDK call reaches
         * the caller as a false value and not as an error.
         */
        fun setUserIdAsync(args: Array<Any?>, promise: A5.p_2) {
            val userId = args[0] as String
            // Stays false unless V2TXLivePremier.setUserId returns without throwing.
            var success = false
            
            try {
                V2TXLivePremier.setUserId(userId)
                Log.i(tag, "User ID set to: $userId")
                success = true
            } catch (e: Exception) {
                Log.e(tag, "Failed to set user ID: ${e.message}")
            }
            // Settled with the outcome, as SetUserId returns it.
            promise.resolve(success)
        }

        @Suppress("UNCHECKED_CAST")
        override fun w(o: Any?, o1: Any?): Any? {
            // Both parameters arrive untyped and are cast here; the unchecked cast to Array<Any?>
            // cannot check the element types.
            setUserIdAsync(o as Array<Any?>, o1 as A5.p_2)
            // The outcome reaches the caller through the promise.
            return Unit
        }
    }
    
    class SetUserId : l_2 {
        /**
         * Any Exception thrown by the SDK is logged and turned into a false return.
         */
        fun run(args: Array<Any?>): Any? {
            val userId = args[0] as String
            var success = false
            
            try {
                V2TXLivePremier.setUserId(userId)
                Log.i(tag, "User ID set to: $userId")
                success = true
            } catch (e: Exception) {
                Log.e(tag, "Failed to set user ID: ${e.message}")
            }
            
            // Boxed to Any? because l_2.b returns Any?.
            return success
        }

        @Suppress("UNCHECKED_CAST")
        override fun b(o: Any?): Any? = run(o as Array<Any?>)
    }
    
    // ==================== Log Configuration ====================
    class SetLogConfig : l_2 {
        fun run(args: Array<Any?>): Any? {
            // Expects args[0] as enableConsole and args[1] as enableObserver. Swapping them
            // silently swaps the two flags.
            val enableConsole = args[0] as Boolean
            val enableObserver = args[1] as Boolean
            var success = false
            
            try {
                // The flags go into a fresh V2TXLiveLogConfig each call, so any field left unset
                // here keeps that class's default.
                val config = V2TXLiveDef.V2TXLiveLogConfig().apply {
                    this.enableObserver = enableObserver
                    this.enableConsole = enableConsole
                }
                // success turns true only after this call returns, so a throw here leaves the
                // result false.
                V2TXLivePremier.setLogConfig(config)
                Log.i(tag, "Log config set, enableConsole=$enableConsole, enableObserver=$enableObserver")
                success = true
            } catch (e: Exception) {
                Log.e(tag, "Failed to set log config: ${e.message}")
            }
            
            return success
        }

        @Suppress("UNCHECKED_CAST")
        override fun b(o: Any?): Any? = run(o as Array<Any?>)
    }
    
    // ==================== Player View ====================
    object PlayerViewClass : a_2 {
        /**
         * Used by d both for the player argument descriptor and as the class passed to
         * builder.view.
         */
        override fun invoke() = TencentLivePlayerView::class
    }
    
    class StopPlay : l_2 {
        fun run(args: Array<Any?>): Any? {
            val playerView = args[0] as TencentLivePlayerView
            // Returns whatever stopPlay returns; the wrappers in this section add no conversion or
            // error handling.
            return playerView.stopPlay()
        }

        @Suppress("UNCHECKED_CAST")
        override fun b(o: Any?): Any? = run(o as Array<Any?>)
    }
    
    class IsPlaying : l_2 {
        fun run(args: Array<Any?>): Any? {
            val playerView = args[0] as TencentLivePlayerView
            // Passes isPlaying's result straight through as Any?.
            return playerView.isPlaying()
        }

        @Suppress("UNCHECKED_CAST")
        override fun b(o: Any?): Any? = run(o as Array<Any?>)
    }
    
    class PauseVideo : l_2 {
        fun run(args: Array<Any?>): Any? {
            val playerView = args[0] as TencentLivePlayerView
            return playerView.pauseVideo()
        }

        @Suppress("UNCHECKED_CAST")
        override fun b(o: Any?): Any? = run(o as Array<Any?>)
    }
    
    class ResumeVideo : l_2 {
        fun run(args: Array<Any?>): Any? {
            val playerView = args[0] as TencentLivePlayerView
            return playerView.resumeVideo()
        }

        @Suppress("UNCHECKED_CAST")
        override fun b(o: Any?): Any? = run(o as Array<Any?>)
    }
    
    class PauseAudio : l_2 {
        fun run(args: Array<Any?>): Any? {
            val playerView = args[0] as TencentLivePlayerView
            return playerView.pauseAudio()
        }

        @Suppress("UNCHECKED_CAST")
        override fun b(o: Any?): Any? = run(o as Array<Any?>)
    }
    
    class ResumeAudio : l_2 {
        fun run(args: Array<Any?>): Any? {
            val playerView = args[0] as TencentLivePlayerView
            return playerView.resumeAudio()
        }

        @Suppress("UNCHECKED_CAST")
        override fun b(o: Any?): Any? = run(o as Array<Any?>)
    }
    
    class Destroy : a_2 {
        /**
         * Clears the V2TXLivePremier observer and logs; a failure is only logged, and Unit is
         * returned in both cases.
         */
        override fun invoke(): Any {
            try {
                // Passing null to setObserver clears the observer registered with V2TXLivePremier.
                V2TXLivePremier.setObserver(null)
                Log.i(tag, "TencentLive module destroyed")
            } catch (e: Exception) {
                Log.e(tag, "Error during cleanup: ${e.message}")
            }
            return Unit
        }
    }
    
    // ==================== Pusher View ====================
    object PusherViewClass : a_2 {
        /**
         * Used by d for the pusher argument descriptor and the pusher builder.view registration.
         */
        override fun invoke() = TencentLivePusherView::class
    }
    
    class StartCamera : l_2 {
        fun run(args: Array<Any?>): Any? {
            val pusherView = args[0] as TencentLivePusherView
            val frontCamera = args[1] as Boolean
            // args[1] is cast straight to Boolean, so a null second argument throws here.
            return pusherView.startCamera(frontCamera)
        }

        @Suppress("UNCHECKED_CAST")
        override fun b(o: Any?): Any? = run(o as Array<Any?>)
    }
    
    class StopCamera : l_2 {
        fun run(args: Array<Any?>): Any? {
            val pusherView = args[0] as TencentLivePusherView
            return pusherView.stopCamera()
        }

        @Suppress("UNCHECKED_CAST")
        override fun b(o: Any?): Any? = run(o as Array<Any?>)
    }
    
    class StartMicrophone : l_2 {
        fun run(args: Array<Any?>): Any? {
            val pusherView = args[0] as TencentLivePusherView
            return pusherView.startMicrophone()
        }

        @Suppress("UNCHECKED_CAST")
        override fun b(o: Any?): Any? = run(o as Array<Any?>)
    }
    
    class SetVideoQuality : l_2 {
        fun run(args: Array<Any?>): Any? {
            val pusherView = args[0] as TencentLivePusherView
            // Cast to Number, not Int, so any numeric type is accepted; toInt truncates toward
            // zero, e.g. a Double 720.9 becomes 720.
            val videoResolution = (args[1] as Number).toInt()
            // Converted the same way as videoResolution. Callers pass it as the third element,
            // after the resolution.
            val videoResolutionMode = (args[2] as Number).toInt()
            // Both values go to the view unchecked; no range test is made here.
            return pusherView.setVideoQuality(videoResolution, videoResolutionMode)
        }

        @Suppress("UNCHECKED_CAST")
        override fun b(o: Any?): Any? = run(o as Array<Any?>)
    }
    
    class StartVirtualCamera : l_2 {
        fun run(args: Array<Any?>): Any? {
            val pusherView = args[0] as TencentLivePusherView
            // The string reaches the view as given, with no check for empty text.
            val imageUrl = args[1] as String
            return pusherView.startVirtualCamera(imageUrl)
        }

        @Suppress("UNCHECKED_CAST")
        override fun b(o: Any?): Any? = run(o as Array<Any?>)
    }
    
    class StopVirtualCamera : l_2 {
        fun run(args: Array<Any?>): Any? {
            val pusherView = args[0] as TencentLivePusherView
            return pusherView.stopVirtualCamera()
        }

        @Suppress("UNCHECKED_CAST")
        override fun b(o: Any?): Any? = run(o as Array<Any?>)
    }
    
    class SwitchCamera : l_2 {
        fun run(args: Array<Any?>): Any? {
            val pusherView = args[0] as TencentLivePusherView
            val frontCamera = args[1] as Boolean
            // The boolean is handed to switchCamera as given; the view compares it with the
            // camera in use.
            return pusherView.switchCamera(frontCamera)
        }

        @Suppress("UNCHECKED_CAST")
        override fun b(o: Any?): Any? = run(o as Array<Any?>)
    }
    
    class ShowPusherDebugView : l_2 {
        fun run(args: Array<Any?>): Any? {
            val pusherView = args[0] as TencentLivePusherView
            val show = args[1] as Boolean
            // showDebugView's own return value, if any, is dropped.
            pusherView.showDebugView(show)
            // Returns Unit no matter what the view did.
            return Unit
        }

        @Suppress("UNCHECKED_CAST")
        override fun b(o: Any?): Any? = run(o as Array<Any?>)
    }
}
