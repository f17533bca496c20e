/*
 * Defines the lookup contract for serializer modules: contextual serializers by class and type
 * arguments, polymorphic serializers by base class plus either a serialized name or a runtime
 * value, and copying registrations into a ModuleBuilder.
 */
package serialization.contextual

import app.reflect.ReflectClass
import serializer.ContextSerializer
import serializer.PolymorphicSerializer
import serializer.ValueSerializer

sealed class SerializersModule {

    /**
     * typeArgs defaults to empty for non-generic classes.
     */
    abstract fun getContextual(kClass: ReflectClass, typeArgs: List<Any> = emptyList()): ContextSerializer?

    abstract fun getPolymorphic(baseClass: ReflectClass, serializedClassName: String): PolymorphicSerializer?

    abstract fun <T : Any> getPolymorphicByValue(baseClass: ReflectClass, value: T): ValueSerializer<out T>?

    abstract fun dumpTo(builder: ModuleBuilder)
}
