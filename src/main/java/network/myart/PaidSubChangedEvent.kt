package network.myart

import event.AdvertAction

/**
 * Posted under "PAID_SUB_CHANGED" when the user becomes (or stops being) a paid subscriber.
 */
class PaidSubChangedEvent: AdvertAction
