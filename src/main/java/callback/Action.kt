package callback

/**
 * A callback without a value (ad clicked, ad hidden ...); callers pass a lambda and call it as
 * `action?.invoke()`.
 */
fun interface Action {
    operator fun invoke()
}
