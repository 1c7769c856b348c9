// Stand-in for the Expo modules runtime: the base of a native view JS shows.
package expo.modules.kotlin.views

import android.content.Context
import android.widget.LinearLayout
import expo.modules.kotlin.AppContext

open class ExpoView(context: Context, val appContext: AppContext) : LinearLayout(context)
