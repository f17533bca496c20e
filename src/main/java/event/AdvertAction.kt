package event

/**
 * Marker for the payloads that the app posts on its event bus (RxBus); the imports of
 * action., actions., ads.core. and app.item.AdvertAction point here.
 */
interface AdvertAction
