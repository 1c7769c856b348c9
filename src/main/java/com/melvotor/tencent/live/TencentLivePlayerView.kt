/*
 * Hosts a live-stream player inside an Expo native view: a TXCloudVideoView fills the view and
 * serves as the player's render surface, and player callbacks are turned into view events for the
 * JavaScript side. initialize() must run before any control method does anything, because every
 * control method goes through withLivePlayer, which skips the call and returns -1 while no player
 * exists. Detaching from the window calls release(), which stops playback, removes the observer,
 * drops the player and clears the initialized flag. Shared state is just the nullable player and
 * that flag, both changed only by initialize() and release().
 */
package com.melvotor.tencent.live

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import com.tencent.live2.V2TXLiveDef
import com.tencent.live2.V2TXLivePlayer
import com.tencent.live2.V2TXLivePlayerObserver
import com.tencent.live2.impl.V2TXLivePlayerImpl
import com.tencent.rtmp.ui.TXCloudVideoView
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.views.ExpoView
import expo.modules.kotlin.viewevent.createViewEvent

class TencentLivePlayerView(context: Context, appContext: AppContext) : ExpoView(context, appContext) {

  /**
   * Created once per view and kept for its whole life, so each player built by initialize()
   * renders into the same surface.
   */
  private val txCloudVideoView = TXCloudVideoView(context)

  /**
   * Stays null until initialize() succeeds and goes back to null in release().
   */
  private var livePlayer: V2TXLivePlayer? = null
  /**
   * Keeps initialize() from building a second player. release() clears it before dropping the
   * player.
   */
  private var initialized: Boolean = false

  /**
   * Each event sends a map to JavaScript. Bundles are sent as their toString() text rather than as
   * structured fields.
   */
  private val onConnected by createViewEvent()
  private val onError by createViewEvent()
  private val onAudioVolumeEvaluationUpdate by createViewEvent()
  private val onWarning by createViewEvent()
  private val onVideoPlaying by createViewEvent()
  private val onVideoLoading by createViewEvent()
  private val onSnapshotComplete by createViewEvent()


  /**
   * Builds a fresh observer for each player. Several callbacks only log, so SEI data, frames,
   * resolution changes and audio state never reach JavaScript.
   */
  private fun createObserver(): V2TXLivePlayerObserver {
    return object : V2TXLivePlayerObserver() {
      override fun onConnected(player: V2TXLivePlayer, extraInfo: Bundle) {
        Log.i(TAG, "播放器连接成功")
        onConnected(mapOf("extraInfo" to extraInfo.toString()))
       }

      override fun onError(player: V2TXLivePlayer, code: Int, msg: String, info: Bundle) {
        Log.e(TAG, "播放器错误: code=$code, msg=$msg")
        onError(mapOf("code" to code, "message" to msg, "extraInfo" to info.toString()))
      }

      override fun onPlayoutVolumeUpdate(player: V2TXLivePlayer, volume: Int) {
        onAudioVolumeEvaluationUpdate(mapOf("volume" to volume))
      }

      override fun onReceiveSeiMessage(player: V2TXLivePlayer, payloadType: Int, data: ByteArray) {
        Log.i(TAG, "收到SEI消息, payloadType=$payloadType")
      }

      override fun onRenderVideoFrame(player: V2TXLivePlayer, frame: V2TXLiveDef.V2TXLiveVideoFrame) {
        Log.i(TAG, "视频渲染回调")
      }

      /**
       * The Bitmap itself is not sent. The event only reports success and the local time in
       * milliseconds.
       */
      override fun onSnapshotComplete(player: V2TXLivePlayer, image: Bitmap) {
        onSnapshotComplete(mapOf("success" to true, "timestamp" to System.currentTimeMillis()))
      }

      override fun onVideoLoading(player: V2TXLivePlayer, extraInfo: Bundle) {
        Log.i(TAG, "视频加载中")
        onVideoLoading(mapOf("extraInfo" to extraInfo.toString()))
      }

      override fun onWarning(player: V2TXLivePlayer, code: Int, msg: String, info: Bundle) {
        Log.w(TAG, "播放器警告: code=$code, msg=$msg")
        onWarning(mapOf("code" to code, "message" to msg, "extraInfo" to info.toString()))
      }

      override fun onVideoPlaying(player: V2TXLivePlayer, firstPlay: Boolean, extraInfo: Bundle) {
        Log.i(TAG, "视频播放中, firstPlay=$firstPlay")
        onVideoPlaying(mapOf("firstPlay" to firstPlay, "extraInfo" to extraInfo.toString()))
      }

      override fun onVideoResolutionChanged(player: V2TXLivePlayer, width: Int, height: Int) {
        Log.i(TAG, "视频分辨率变化: ${width}x${height}")
      }

      override fun onAudioPlaying(
        player: V2TXLivePlayer,
        firstPlay: Boolean,
        extraInfo: Bundle,
      ) {
        Log.i(TAG, "音频播放中, firstPlay=$firstPlay")
      }

      override fun onAudioLoading(
        player: V2TXLivePlayer,
        extraInfo: Bundle,
      ) {
        Log.i(TAG, "音频加载中")
      }
    }
  }

  /**
   * The video view fills the parent and is added at construction, before any player exists.
   */
  init {
    // 创建 TXCloudVideoView 布局
    txCloudVideoView.layoutParams =
      LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT,
      )
    Log.d(TAG, "TencentLivePlayerView 初始化")
    addView(txCloudVideoView)
  }

  /**
   * Calling this again does nothing once a player exists. If construction throws, the error is
   * logged, initialized stays false and livePlayer keeps its old value.
   */
  fun initialize() {
    try {
      if (!initialized) {
        livePlayer = V2TXLivePlayerImpl(context).apply {
          setObserver(createObserver())
          setRenderView(txCloudVideoView)
        }
        initialized = true
        Log.i(TAG, "直播播放器初始化成功")
      }
    } catch (error: Exception) {
      Log.e(TAG, "初始化直播播放器失败: ${error.message}")
    }
  }

  override fun onAttachedToWindow() {
    Log.d(TAG, "onAttachedToWindow")
    // A player is recreated here only when the flag is still true but no player is held.
    if (livePlayer == null && initialized) {
      Log.d(TAG, "播放器未初始化，重新执行")
      initialize()
    }
    super.onAttachedToWindow()
  }

  override fun onDetachedFromWindow() {
    Log.d(TAG, "onDetachedFromWindow")
    // Releasing on detach lets the player and its observer go with the view.
    release()
    super.onDetachedFromWindow()
  }

  /**
   * The flag is cleared before the player is checked, so it ends up false even when there was no
   * player.
   */
  fun release() {
    initialized = false
    if (livePlayer != null) {
      Log.d(TAG, "释放livePlayer")
      try {
        // stopPlay() runs through withLivePlayer, so it catches its own exceptions. It stops only
        // a stream that is currently playing.
        stopPlay()
        // 安全释放播放器资源
        livePlayer?.setObserver(null)
        // The observer is removed first, so callbacks stop arriving before the reference is
        // dropped.
        livePlayer = null
        Log.d(TAG, "livePlayer释放完成")
      } catch (e: Exception) {
        Log.e(TAG, "释放livePlayer时发生错误: ${e.message}")
        // 即使出现错误也要释放引用，避免内存泄漏
        livePlayer = null
      }
    }
  }

  /**
   * 安全执行 LivePlayer 操作的辅助函数
   */
  private fun withLivePlayer(operation: (V2TXLivePlayer) -> Int): Int {
    // A missing player and a thrown exception both give -1, so callers get the same value for
    // either case. Otherwise the SDK's own return value is passed through.
    return livePlayer?.let { player ->
      try {
        operation(player)
      } catch (e: Exception) {
        Log.e(TAG, "Error in LivePlayer operation: ${e.message}")
        -1
      }
    } ?: run {
      Log.w(TAG, "LivePlayer is null, operation skipped")
      -1
    }
  }

  fun enableReceiveSeiMessage(enable: Boolean, payloadType: Int): Int {
    return withLivePlayer { player ->
      val result = player.enableReceiveSeiMessage(enable, payloadType)
      Log.i(TAG, "设置 SEI 消息接收: enable=$enable, payloadType=$payloadType, 结果: $result")
      result
    }
  }

  fun enableVolumeEvaluation(intervalMs: Int): Int {
    return withLivePlayer { player ->
      val result = player.enableVolumeEvaluation(intervalMs)
      Log.i(TAG, "开启音量回调, 间隔: ${intervalMs}ms, 结果: $result")
      result
    }
  }

  fun pauseAudio(): Int {
    return withLivePlayer { player ->
      val result = player.pauseAudio()
      Log.i(TAG, "暂停音频, 结果: $result")
      result
    }
  }

  fun pauseVideo(): Int {
    return withLivePlayer { player ->
      val result = player.pauseVideo()
      Log.i(TAG, "暂停视频, 结果: $result")
      result
    }
  }

  fun resumeAudio(): Int {
    return withLivePlayer { player ->
      val result = player.resumeAudio()
      Log.i(TAG, "恢复音频, 结果: $result")
      result
    }
  }

  fun resumeVideo(): Int {
    return withLivePlayer { player ->
      val result = player.resumeVideo()
      Log.i(TAG, "恢复视频, 结果: $result")
      result
    }
  }

  fun setPlayoutVolume(volume: Int): Int {
    return withLivePlayer { player ->
      val result = player.setPlayoutVolume(volume)
      Log.i(TAG, "设置播放音量: $volume, 结果: $result")
      result
    }
  }

  fun setRenderFillMode(mode: Int): Int {
    // Maps the JavaScript integer to an SDK fill mode. For example, 1 gives Fit, while 7 or -1
    // fall back to Fill, the same as 0.
    val targetFillMode = when (mode) {
      0 -> V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFill
      1 -> V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFit
      2 -> V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeScaleFill
      else -> V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFill // 默认撑满模式
    }

    return withLivePlayer { player ->
      val result = player.setRenderFillMode(targetFillMode)
      Log.i(TAG, "设置填充模式: $mode, 结果: $result")
      result
    }
  }

  fun setRenderRotation(rotation: Int): Int {
    // Each step is a quarter turn, so 3 gives 270 degrees. Any value outside 0 to 3 falls back to
    // no rotation.
    val targetRotation = when (rotation) {
      0 -> V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation0
      1 -> V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation90
      2 -> V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation180
      3 -> V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation270
      else -> V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation0
    }
    return withLivePlayer { player ->
      val result = player.setRenderRotation(targetRotation)
      Log.i(TAG, "设置旋转角度: $rotation, 结果: $result")
      result
    }
  }

  fun setCacheMode(mode: Int): Int {
    // The two tables give (min, max) cache seconds per mode: 0 gives (1, 5), 1 gives (1, 1), 2
    // gives (5, 5), and anything else, such as 9, gives (1, 5).
    val autoAdjustCacheTime = when (mode) {
      0 -> 1.0f
      1 -> 1.0f
      2 -> 5.0f
      else -> 1.0f
    }
    val maxAutoAdjustCacheTime = when (mode) {
      0 -> 5.0f
      1 -> 1.0f
      else -> 5.0f
    }
    return withLivePlayer { player ->
      val result = player.setCacheParams(autoAdjustCacheTime, maxAutoAdjustCacheTime)
      Log.i(TAG, "设置延迟参数, 结果: $result")
      result
    }
  }

  fun showDebugView(show: Boolean) {
    // The lambda returns 0 so it fits withLivePlayer's Int signature. The result is thrown away,
    // and nothing tells the caller that there was no player.
    withLivePlayer { player ->
      player.showDebugView(show)
      Log.i(TAG, "显示调试信息: $show")
      0
    }
  }


  fun snapshot(): Int {
    // The return value only reports whether the request was accepted. The image arrives later
    // through the observer as onSnapshotComplete.
    return withLivePlayer { player ->
      val result = player.snapshot()
      Log.i(TAG, "截图, 结果: $result")
      result
    }
  }

  fun startPlay(playUrl: String): Int {
    // Any current stream is stopped first, so calling this again with a new URL switches streams
    // instead of starting over a running one.
    stopPlay()
    return withLivePlayer { player ->
      val result = player.startLivePlay(playUrl)
      Log.i(TAG, "开始播放: $playUrl, 结果: $result")
      result
    }
  }

  fun stopPlay(): Int {
    return withLivePlayer { player ->
      if (player.isPlaying() == 1) {
        Log.i(TAG, "停止播放")
        player.stopPlay()
      } else {
        0
      }
    }
  }

  fun isPlaying(): Int {
    // Passes the SDK's value through, so 1 means playing. It returns -1 when there is no player.
    return withLivePlayer { player ->
      player.isPlaying()
    }
  }

  companion object {
    /**
     * Log tag taken from the class's simple name.
     */
    private val TAG: String = TencentLivePlayerView::class.java.simpleName
  }

}
