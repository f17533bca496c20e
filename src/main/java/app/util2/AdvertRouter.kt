/*
 * Turns an advert's link into navigation. route tests the link against fixed prefixes in order,
 * and the first match either posts a tagged action on the shared RxBus or opens a store page. A
 * null link, or one matching no prefix, does nothing. The nested action classes are the payloads
 * of those posts and hold a URL or an id where the destination needs one.
 */
package app.util2

import android.net.Uri
import app.intents.openPlayStore
import com.hwangjr.rxbus.RxBus
import com.evrarel.jalnonor.network.entity.Advert
import common.appContext
import event.AdvertAction

abstract class AdvertRouter {
    companion object {
        fun route(advert: Advert) {
            val link = advert.link
            // indexOf(...) == 0 means "starts with"; on a null link the safe call gives null,
            // which never equals 0.
            if (link?.indexOf("http://") == 0 || link?.indexOf("https://") == 0) {
                RxBus.get().post(
                    "goto-web",
                    WebAction(advert.link ?: "http://www.vendor.example")
                )
            } else if (link?.indexOf("goto://artOfDay") == 0) {
                RxBus.get().post("goto-day", DayAction())
            } else if (link?.indexOf("app://") == 0) {
                appContext().openPlayStore(link!!.substringAfter("app://"))
            } else if (link?.indexOf("goto://challenge") == 0) {
                val uri = Uri.parse(link)
                val challengeId: String = uri?.getQueryParameter("id") ?: ""
                RxBus.get().post("goto-chanllenge", ChallengeAction(challengeId))
            } else if (link?.indexOf("goto://subscription") == 0) {
                RxBus.get().post("goto-sub", SubscriptionAction())
            } else if (link?.indexOf("goto://street") == 0) {
                val uri = Uri.parse(link)
                val streetId: String = uri?.getQueryParameter("id") ?: ""
                RxBus.get().post("goto-street", StreetAction(streetId))
            }
        }
    }

    class WebAction(val url: String): AdvertAction
    class DayAction: AdvertAction
    class ChallengeAction(val id: String): AdvertAction
    class SubscriptionAction: AdvertAction
    class StreetAction(val id: String): AdvertAction
}
