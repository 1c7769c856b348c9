/*
 * An Expo native view that shows a Tencent cloud video preview and drives an RTMP-mode live pusher
 * that renders into it. The pusher is created when the view is built, created again on window
 * attach if it is missing, and torn down on detach by release. Public control methods turn integer
 * codes from the JS side into SDK enums and run through withLivePusher, which yields -1 when there
 * is no pusher or the call throws. SDK callbacks reach JS through the observer, which re-emits
 * them as the onError, onWarning and onPushStatusUpdate view events.
 */
package com.melvotor.tencent.live

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import com.tencent.live2.V2TXLiveDef
import com.tencent.live2.V2TXLivePusher
import com.tencent.live2.V2TXLivePusherObserver
import com.tencent.live2.impl.V2TXLivePusherImpl
import com.tencent.rtmp.ui.TXCloudVideoView
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.views.ExpoView
import expo.modules.kotlin.viewevent.createViewEvent
import java.io.FileInputStream

/**
 * 腾讯直播推流视图
 */
class TencentLivePusherView(
  context: Context,
  appContext: AppContext
) : ExpoView(context, appContext) {
  // 常量定义
  companion object {
    private val TAG = TencentLivePusherView::class.java.simpleName
  }

  // 事件回调
  private val onError by createViewEvent()
  private val onWarning by createViewEvent()
  private val onPushStatusUpdate by createViewEvent()

  // 视图组件(UI相关)
  private val txCloudVideoView: TXCloudVideoView = TXCloudVideoView(context).apply {
    // The preview fills its parent and becomes the pusher's render target in initLivePusher.
    layoutParams = LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.MATCH_PARENT,
      LinearLayout.LayoutParams.MATCH_PARENT
    )
  }

  // 状态变量
  private var livePusher: V2TXLivePusher? = null

  // 观察者
  private fun createObserver(): V2TXLivePusherObserver {
    // Each callback sends a map to its view event before calling super, and Bundle extraInfo is
    // sent as its toString text rather than as a structured object.
    return object : V2TXLivePusherObserver() {
      override fun onError(code: Int, msg: String, extraInfo: Bundle) {
        this@TencentLivePusherView.onError(
          mapOf(
            "code" to code,
            "message" to msg,
            "extraInfo" to extraInfo.toString()
          )
        )
        super.onError(code, msg, extraInfo)
      }

      override fun onPushStatusUpdate(status: V2TXLiveDef.V2TXLivePushStatus, msg: String, extraInfo: Bundle) {
        // Status is sent as the enum's ordinal, so JS receives the position index of
        // V2TXLivePushStatus, not its name.
        this@TencentLivePusherView.onPushStatusUpdate(
          mapOf(
            "status" to status.ordinal,
            "message" to msg,
            "extraInfo" to extraInfo.toString()
          )
        )
        super.onPushStatusUpdate(status, msg, extraInfo)
      }

      override fun onWarning(code: Int, msg: String, extraInfo: Bundle) {
        this@TencentLivePusherView.onWarning(
          mapOf(
            "code" to code,
            "message" to msg,
            "extraInfo" to extraInfo.toString()
          )
        )
        super.onWarning(code, msg, extraInfo)
      }
    }
  }

  /**
   * Stops the microphone, then the push, then the camera, then detaches the observer and releases
   * the SDK object. The stop calls go through withLivePusher, so their own exceptions are logged
   * there and do not abort the sequence.
   */
  fun release() {
    // 只有在livePusher不为null的情况下才执行释放操作
    if (livePusher != null) {
      Log.d(TAG, "释放livePusher")
      try {
        // 尝试停止相关操作
        stopMicrophone()
        stopPush()
        stopCamera()
        
        // 清除观察者和释放资源
        livePusher?.setObserver(null)
        // The reference is nulled on both the success and the exception path, so a later attach
        // will build a fresh pusher.
        livePusher?.release()
        livePusher = null
        Log.d(TAG, "livePusher释放完成")
      } catch (e: Exception) {
        Log.e(TAG, "释放livePusher时发生错误: ${e.message}")
        // 确保即使发生异常，也将livePusher引用置为null
        livePusher = null
      }
    }
  }

  /**
   * 初始化推流器
   */
  init {
    Log.d(TAG, "${TAG}初始化")
    addView(txCloudVideoView)
    // txCloudVideoView is declared above this block, so it is already built and added when
    // setRenderView receives it.
    initLivePusher()
  }

  /**
   * 初始化推流器并设置渲染视图
   */
  private fun initLivePusher() {
    // Releases any existing pusher first, so that two SDK instances never share the preview.
    if (livePusher != null) {
      Log.d(TAG, "livePusher已存在，先释放资源")
      release()
    }
    Log.d(TAG, "初始化livePusher")
    livePusher = V2TXLivePusherImpl(context, V2TXLiveDef.V2TXLiveMode.TXLiveMode_RTMP).apply {
      setRenderView(txCloudVideoView)
    }
    // The observer is attached after the render view is set, so callbacks start only once the
    // pusher is fully wired.
    livePusher?.setObserver(createObserver())
  }

  /**
   * 加载本地图片
   * 支持file://或本地路径
   */
  private fun loadLocalImage(imageUrl: String): Bitmap? {
    var path = imageUrl
    // 移除file://前缀（如果存在）
    if (path.startsWith("file://")) {
      path = path.substring(7)
    }
    
    // Yields null if the file cannot be opened or decoding throws, and decodeStream can itself
    // return null for undecodable data.
    return try {
      // 打开输入流
      FileInputStream(path).use { inputStream ->
        BitmapFactory.decodeStream(inputStream)
      }
    } catch (e: Exception) {
      e.printStackTrace()
      null
    }
  }

  /**
   * 安全地执行LivePusher操作并返回结果，如果LivePusher为null则返回默认值
   */
  private fun withLivePusher(operation: (V2TXLivePusher) -> Int): Int {
    // -1 marks both a missing pusher and an exception thrown by the operation. Otherwise the SDK's
    // own return code is passed through.
    return if (livePusher == null) {
      Log.w(TAG, "LivePusher is null, operation skipped")
      -1
    } else {
      try {
        operation(livePusher!!)
      } catch (e: Exception) {
        Log.e(TAG, "Error in LivePusher operation: ${e.message}")
        -1
      }
    }
  }

  /**
   * 检查是否正在推流
   */
  fun isPushing(): Int {
    return withLivePusher { it.isPushing() }
  }

  /**
   * 设置音频质量
   */
  fun setAudioQuality(qualityInt: Int): Int {
    // Code 1 selects music, 2 selects speech, and any other value, including 0 or negatives,
    // selects the default.
    val quality = when (qualityInt) {
      1 -> V2TXLiveDef.V2TXLiveAudioQuality.V2TXLiveAudioQualityMusic
      2 -> V2TXLiveDef.V2TXLiveAudioQuality.V2TXLiveAudioQualitySpeech
      else -> V2TXLiveDef.V2TXLiveAudioQuality.V2TXLiveAudioQualityDefault
    }
    return withLivePusher { it.setAudioQuality(quality) }
  }

  /**
   * 设置编码镜像
   */
  fun setEncoderMirror(mirror: Boolean): Int {
    return withLivePusher { it.setEncoderMirror(mirror) }
  }

  /**
   * 设置渲染镜像
   * @param mirrorType 镜像类型 0:auto 1: Enable mirror 2：disable mirror
   */
  fun setRenderMirror(mirrorType: Int): Int {
    // Any code outside 1 and 2 falls back to automatic mirroring.
    val type = when (mirrorType) {
      1 -> V2TXLiveDef.V2TXLiveMirrorType.V2TXLiveMirrorTypeEnable
      2 -> V2TXLiveDef.V2TXLiveMirrorType.V2TXLiveMirrorTypeDisable
      else -> V2TXLiveDef.V2TXLiveMirrorType.V2TXLiveMirrorTypeAuto
    }
    return withLivePusher { it.setRenderMirror(type) }
  }

  /**
   * 设置渲染旋转
   * @param rotationInt 旋转角度型 0~3 0:无旋转 1:旋转90度 2:旋转180度 3:旋转270度
   */
  fun setRenderRotation(rotationInt: Int): Int {
    // Out-of-range codes such as 4 or -1 fall back to no rotation.
    val rotation = when (rotationInt) {
      1 -> V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation90
      2 -> V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation180
      3 -> V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation270
      else -> V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation0
    }
    return withLivePusher { it.setRenderRotation(rotation) }
  }

  /**
   * 设置推流配置
   */
  fun setVideoQuality(videoResolutionInt: Int, videoResolutionModeInt: Int): Int {
    // Codes 0 to 11 select a fixed resolution. Any other value, for example 42, falls back to
    // 1280x720, the same result as code 10.
    val videoResolution = when (videoResolutionInt) {
      0 -> V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution160x160
      1 -> V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution270x270
      2 -> V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution480x480
      3 -> V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution320x240
      4 -> V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution480x360
      5 -> V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution640x480
      6 -> V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution320x180
      7 -> V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution480x270
      8 -> V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution640x360
      9 -> V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution960x540
      10 -> V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution1280x720
      11 -> V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution1920x1080
      else -> V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution1280x720
    }
    // Only 1 selects landscape, and every other value, including 0, gives portrait.
    val videoResolutionMode = when (videoResolutionModeInt) {
      1 -> V2TXLiveDef.V2TXLiveVideoResolutionMode.V2TXLiveVideoResolutionModeLandscape
      else -> V2TXLiveDef.V2TXLiveVideoResolutionMode.V2TXLiveVideoResolutionModePortrait
    }
    return withLivePusher {
      // Only the resolution and its mode are set here. The other encoder fields keep whatever the
      // V2TXLiveVideoEncoderParam constructor assigns.
      it.setVideoQuality(V2TXLiveDef.V2TXLiveVideoEncoderParam(videoResolution).apply {
        this.videoResolutionMode = videoResolutionMode
      })
    }
  }

  /**
   * 显示调试视图
   */
  fun showDebugView(value: Boolean) {
    // This is called directly instead of through withLivePusher, so it returns nothing and does
    // nothing when there is no pusher.
    livePusher?.showDebugView(value)
  }

  // 当View添加到窗口时重新初始化推流器
  override fun onAttachedToWindow() {
    // On the first attach the pusher from construction already exists and this is skipped. After a
    // detach has released it, reattaching rebuilds it.
    if (livePusher == null) {
      Log.d(TAG, "livePusher未初始化，重新执行")
      initLivePusher() // 先初始化推流器
    }
    super.onAttachedToWindow()
  }

  // 当View从窗口分离时释放相关的资源
  override fun onDetachedFromWindow() {
    // Detaching fully releases the pusher, so camera, microphone and push must be restarted by the
    // caller after reattach.
    if (livePusher != null) {
      Log.d(TAG, "释放资源")
      release() // 然后释放资源
    }
    super.onDetachedFromWindow()
  }

  /**
   * 启动摄像头
   */
  fun startCamera(frontCamera: Boolean): Int {
    return withLivePusher { it.startCamera(frontCamera) }
  }

  /**
   * 启动麦克风
   */
  fun startMicrophone(): Int {
    return withLivePusher { it.startMicrophone() }
  }

  /**
   * 开始推流
   */
  fun startPush(pushUrl: String): Int {
    // 确保先停止可能正在进行的推流
    stopPush()

    // The stopPush call just above ends any active push first, and its result is discarded, so
    // only the new push's code is returned.
    return withLivePusher {
      Log.i(TAG, "开始推流，推流地址:$pushUrl")
      it.startPush(pushUrl)
    }
  }

  /**
   * 启动屏幕录制
   */
  fun startScreenCapture(): Int {
    return withLivePusher { it.startScreenCapture() }
  }

  /**
   * 启动虚拟摄像头
   */
  fun startVirtualCamera(imageLocalPath: String): Int {
    return withLivePusher {
      // The image is loaded inside the operation, so nothing is read from disk when there is no
      // pusher.
      val bitmap = loadLocalImage(imageLocalPath)
      if (bitmap != null) {
        it.startVirtualCamera(bitmap)
      } else {
        0 // 图片加载失败时返回0
      }
    }
  }

  /**
   * 停止摄像头
   */
  fun stopCamera(): Int {
    return withLivePusher { it.stopCamera() }
  }

  /**
   * 停止麦克风
   */
  fun stopMicrophone(): Int {
    return withLivePusher { it.stopMicrophone() }
  }

  /**
   * 停止推流
   */
  fun stopPush(): Int {
    return withLivePusher {
      // The SDK stop is called only when isPushing reports 1, which lets release and startPush
      // call this safely while idle.
      if (it.isPushing() == 1) {
        Log.i(TAG, "停止推流")
        it.stopPush()
      } else {
        0 // 未推流时返回0
      }
    }
  }

  /**
   * 停止屏幕录制
   */
  fun stopScreenCapture(): Int {
    return withLivePusher { it.stopScreenCapture() }
  }

  /**
   * 停止虚拟摄像头
   */
  fun stopVirtualCamera(): Int {
    return withLivePusher { it.stopVirtualCamera() }
  }

  /**
   * 切换摄像头
   */
  fun switchCamera(frontCamera: Boolean): Int {
    return withLivePusher {
      // The camera is switched only when the requested direction differs from the current one.
      // Asking for the camera already in use returns -1, the same code used for a missing pusher.
      if (frontCamera != it.deviceManager.isFrontCamera) {
        it.deviceManager.switchCamera(frontCamera)
      } else {
        -1 // 如果已经是请求的摄像头方向，返回-1
      }
    }
  }
}
