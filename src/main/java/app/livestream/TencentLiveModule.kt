package app.livestream

import android.util.Log
import com.melvotor.tencent.live.TencentLivePlayerView
import com.melvotor.tencent.live.TencentLivePusherView
import com.tencent.live2.V2TXLiveDef
import com.tencent.live2.V2TXLivePremier
import v6.a_2
import v6.l_2
import v6.p_2

/**
 * Each nested class reads its arguments by position from os and casts them. A short array, a null
 * or a wrongly typed argument throws at the cast, and that exception is not caught here.
 */
class TencentLiveModule {
    
    companion object {
        private val tag = "TencentLiveModule"
    }

    // ==================== Argument Types ====================
    object BooleanClass : a_2 {
        /**
         * invoke returns the KClass itself, not an instance.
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
        fun setUserIdAsync(os: Array<Any?>, promise: A5.p_2) {
            // The promise itself is read as the user id; os is unused.
            val userId = promise as String
            
            try {
                V2TXLivePremier.setUserId(userId)
                Log.i(tag, "User ID set to: $userId")
            } catch (e: Exception) {
                Log.e(tag, "Failed to set user ID: ${e.message}")
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun w(o: Any?, o1: Any?): Any? {
            setUserIdAsync(o as Array<Any?>, o1 as A5.p_2)
            // Always returns Unit, whether or not setting the id failed.
            return Unit
        }
    }
    
    class SetUserId : l_2 {
        fun run(os: Array<Any?>): Any? {
            // This cast sits outside the try, so a missing or non-String id throws instead of
            // returning false.
            val userId = os[0] as String
            var success = false
            
            try {
                V2TXLivePremier.setUserId(userId)
                Log.i(tag, "User ID set to: $userId")
                success = true
            } catch (e: Exception) {
                Log.e(tag, "Failed to set user ID: ${e.message}")
            }
            
            // True only when setUserId returned without throwing. Failures are logged, not
            // rethrown.
            return success
        }

        @Suppress("UNCHECKED_CAST")
        override fun b(o: Any?): Any? = run(o as Array<Any?>)
    }
    
    // ==================== Log Configuration ====================
    class SetLogConfig : l_2 {
        fun run(os: Array<Any?>): Any? {
            // Expects os[0] as enableConsole and os[1] as enableObserver. Swapping them silently
            // swaps the two flags.
            val enableConsole = os[0] as Boolean
            val enableObserver = os[1] as Boolean
            var success = false
            
            try {
                val config = V2TXLiveDef.V2TXLiveLogConfig().apply {
                    this.enableObserver = enableObserver
                    this.enableConsole = enableConsole
                }
                V2TXLivePremier.setLogConfig(config)
                Log.i(tag, "Log config set, enableConsole=$enableConsole, enableObserver=$enableObserver")
                success = true
            } catch (e: Exception) {
                Log.e(tag, "Failed to set log config: ${e.message}")
            }
            
            // False only when building or applying the config threw. Bad arguments throw earlier.
            return success
        }

        @Suppress("UNCHECKED_CAST")
        override fun b(o: Any?): Any? = run(o as Array<Any?>)
    }
    
    // ==================== Player View ====================
    object PlayerViewClass : a_2 {
        override fun invoke() = TencentLivePlayerView::class
    }
    
    class StopPlay : l_2 {
        fun run(os: Array<Any?>): Any? {
            val playerView = os[0] as TencentLivePlayerView
            // The view's result is passed back as is. Nothing here catches view exceptions, unlike
            // the user id and log handlers.
            return playerView.stopPlay()
        }

        @Suppress("UNCHECKED_CAST")
        override fun b(o: Any?): Any? = run(o as Array<Any?>)
    }
    
    class IsPlaying : l_2 {
        fun run(os: Array<Any?>): Any? {
            val playerView = os[0] as TencentLivePlayerView
            return playerView.isPlaying()
        }

        @Suppress("UNCHECKED_CAST")
        override fun b(o: Any?): Any? = run(o as Array<Any?>)
    }
    
    class PauseVideo : l_2 {
        fun run(os: Array<Any?>): Any? {
            val playerView = os[0] as TencentLivePlayerView
            return playerView.pauseVideo()
        }

        @Suppress("UNCHECKED_CAST")
        override fun b(o: Any?): Any? = run(o as Array<Any?>)
    }
    
    class ResumeVideo : l_2 {
        fun run(os: Array<Any?>): Any? {
            val playerView = os[0] as TencentLivePlayerView
            return playerView.resumeVideo()
        }

        @Suppress("UNCHECKED_CAST")
        override fun b(o: Any?): Any? = run(o as Array<Any?>)
    }
    
    class PauseAudio : l_2 {
        fun run(os: Array<Any?>): Any? {
            val playerView = os[0] as TencentLivePlayerView
            return playerView.pauseAudio()
        }

        @Suppress("UNCHECKED_CAST")
        override fun b(o: Any?): Any? = run(o as Array<Any?>)
    }
    
    class ResumeAudio : l_2 {
        fun run(os: Array<Any?>): Any? {
            val playerView = os[0] as TencentLivePlayerView
            return playerView.resumeAudio()
        }

        @Suppress("UNCHECKED_CAST")
        override fun b(o: Any?): Any? = run(o as Array<Any?>)
    }
    
    class Destroy : a_2 {
        override fun invoke(): Any {
            try {
                // Passing null clears the observer. Any error is logged, and Unit is returned
                // either way.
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
        override fun invoke() = TencentLivePusherView::class
    }
    
    class StartCamera : l_2 {
        fun run(os: Array<Any?>): Any? {
            val pusherView = os[0] as TencentLivePusherView
            // The flag is forwarded to startCamera unchanged. Whether true means the front camera
            // is decided by the view.
            val frontCamera = os[1] as Boolean
            return pusherView.startCamera(frontCamera)
        }

        @Suppress("UNCHECKED_CAST")
        override fun b(o: Any?): Any? = run(o as Array<Any?>)
    }
    
    class StopCamera : l_2 {
        fun run(os: Array<Any?>): Any? {
            val pusherView = os[0] as TencentLivePusherView
            return pusherView.stopCamera()
        }

        @Suppress("UNCHECKED_CAST")
        override fun b(o: Any?): Any? = run(o as Array<Any?>)
    }
    
    class StartMicrophone : l_2 {
        fun run(os: Array<Any?>): Any? {
            val pusherView = os[0] as TencentLivePusherView
            return pusherView.startMicrophone()
        }

        @Suppress("UNCHECKED_CAST")
        override fun b(o: Any?): Any? = run(o as Array<Any?>)
    }
    
    class SetVideoQuality : l_2 {
        fun run(os: Array<Any?>): Any? {
            val pusherView = os[0] as TencentLivePusherView
            // Accepts any boxed Number. toInt truncates fractions, so 24.9 becomes 24. A Long
            // outside the Int range keeps only its low 32 bits.
            val videoFps = (os[1] as Number).toInt()
            // Converted the same way as videoFps. Callers pass it as the third element, after the
            // fps.
            val videoBitrate = (os[2] as Number).toInt()
            return pusherView.setVideoQuality(videoFps, videoBitrate)
        }

        @Suppress("UNCHECKED_CAST")
        override fun b(o: Any?): Any? = run(o as Array<Any?>)
    }
    
    class StartVirtualCamera : l_2 {
        fun run(os: Array<Any?>): Any? {
            val pusherView = os[0] as TencentLivePusherView
            val imageUrl = os[1] as String
            return pusherView.startVirtualCamera(imageUrl)
        }

        @Suppress("UNCHECKED_CAST")
        override fun b(o: Any?): Any? = run(o as Array<Any?>)
    }
    
    class StopVirtualCamera : l_2 {
        fun run(os: Array<Any?>): Any? {
            val pusherView = os[0] as TencentLivePusherView
            return pusherView.stopVirtualCamera()
        }

        @Suppress("UNCHECKED_CAST")
        override fun b(o: Any?): Any? = run(o as Array<Any?>)
    }
    
    class SwitchCamera : l_2 {
        fun run(os: Array<Any?>): Any? {
            val pusherView = os[0] as TencentLivePusherView
            val enableFullscreen = os[1] as Boolean
            // The boolean is handed to switchCamera as given. Its name does not decide what the
            // view does with it.
            return pusherView.switchCamera(enableFullscreen)
        }

        @Suppress("UNCHECKED_CAST")
        override fun b(o: Any?): Any? = run(o as Array<Any?>)
    }
    
    class ShowDebugView2 : l_2 {
        fun run(os: Array<Any?>): Any? {
            val pusherView = os[0] as TencentLivePusherView
            val show = os[1] as Boolean
            pusherView.showDebugView(show)
            // Returns Unit rather than anything showDebugView produces, so callers get no success
            // value.
            return Unit
        }

        @Suppress("UNCHECKED_CAST")
        override fun b(o: Any?): Any? = run(o as Array<Any?>)
    }
}
