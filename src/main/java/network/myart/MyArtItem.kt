/*
 * Wraps a MyArt entity so it can be passed as an AdvertAction.
 */
package network.myart

import event.AdvertAction
import com.evrarel.jalnonor.network.entity.MyArt

class MyArtItem(val myArt: MyArt): AdvertAction
