/*
 * Bridges Kotlin reflection to java.lang.reflect through KType conversion, KClass instance checks
 * and TypeInfo construction.
 */
package typeinfo

import java.lang.reflect.Type
import kotlin.jvm.java
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.javaType

@OptIn(ExperimentalStdlibApi::class)
fun KType.toJavaType(): Type = this.javaType

fun Any.instanceOf(type: KClass<*>): Boolean = type.java.isInstance(this)

/**
 * Takes reifiedType before kClass, unlike the TypeInfo constructor, and reorders them when
 * building the result.
 */
fun createTypeInfo(reifiedType: Type, kClass: KClass<*>, kotlinType: KType?): TypeInfo =
    TypeInfo(kClass, reifiedType, kotlinType)
