// Stand-in for Tencent's live streaming SDK: the view the SDK renders into.
package com.tencent.rtmp.ui

import android.content.Context
import android.widget.FrameLayout

open class TXCloudVideoView(context: Context) : FrameLayout(context) {
    /** The player or pusher rendering into this view. */
    var source: Any? = null
}
