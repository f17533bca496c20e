package callback

/**
 * A callback that receives one value (a load result, a drawn unit, a selected day ...); callers
 * pass a lambda or a function reference and call it as `callback?.invoke(value)`.
 */
fun interface ValueCallback<T> {
    operator fun invoke(value: T)
}
