/*
 * Passes null to V2TXLivePremier.setObserver each time this singleton runs.
 */
package app.livestream

import com.tencent.live2.V2TXLivePremier

object ObserverReset : () -> Unit {
    override fun invoke() {
        V2TXLivePremier.setObserver(null)
    }
}
