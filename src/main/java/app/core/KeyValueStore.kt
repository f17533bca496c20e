package app.core

import java.util.HashMap

open class KeyValueStore {

    val map = HashMap<String, Any>()

    /** The same map (ParamCache's params). */
    val params: HashMap<String, Any> get() = map

    /** The same map (DataHolder's items). */
    val items: HashMap<String, Any> get() = map

    companion object {
        private var store: KeyValueStore? = null

        // Creates the shared store on first call; later calls return the same one.
        fun getInstance(): KeyValueStore {
            if (store == null) {
                store = KeyValueStore()
            }
            return store!!
        }

        /** The same shared store, for the callers that read it as a property. */
        @get:JvmName("instanceProperty")
        val instance: KeyValueStore get() = getInstance()

        /** The same shared store (ParamCache.get() in the painting screens). */
        fun get(): KeyValueStore = getInstance()
    }

    /**
     * Overwrites an existing key; returns this so calls chain.
     */
    fun put(key: String, value: Any): KeyValueStore {
        map.put(key, value)
        return this
    }

    fun remove(key: String): KeyValueStore {
        map.remove(key)
        return this
    }
}
