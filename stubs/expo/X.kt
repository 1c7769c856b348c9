// Stand-in for the Expo modules runtime: trace sections, handed on to android.os.Trace.
package X

import android.os.Trace

object a_2 {
    fun c(section: String) = Trace.beginSection(section)

    fun f() = Trace.endSection()
}
