/*
 * Returns value as Any when h accepts it; otherwise throws ClassCastException naming a().
 */
@file:JvmName("d_2")

package q3

fun c_2.a(value: Any?): Any {
    if (!h(value)) {
        val actualName = a()
        throw ClassCastException("Value cannot be cast to $actualName")
    }
    return value as Any
}
