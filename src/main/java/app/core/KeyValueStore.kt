package app.core

import java.util.HashMap

open class KeyValueStore {

    val map = HashMap<String, Any>()

    companion object {
        private var instance: KeyValueStore? = null

        // Creates the shared store on first call; later calls return the same one.
        fun getInstance(): KeyValueStore {
            if (instance == null) {
                instance = KeyValueStore()
            }
            return instance!!
        }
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
