/*
 * Resolves descriptors through contextual and inline layers and picks a write mode from the
 * resulting kind, checking whether map keys are primitive or enum.
 */
package app.collections2

import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.getContextualDescriptor
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule

/**
 * Recurses until neither contextual nor inline; an unresolvable contextual descriptor comes back
 * unchanged, so the result is never null.
 */
internal fun SerialDescriptor.unwrapDescriptor(module: SerializersModule): SerialDescriptor {
    var desc: SerialDescriptor? = this
    if (kind == SerialKind.CONTEXTUAL) {
        desc = module.getContextualDescriptor(this)
        if (desc != null) {
            desc = desc.unwrapDescriptor(module)
        }
    }
    else if (isInline) {
        // A value class over String resolves to the String descriptor.
        desc = getElementDescriptor(0).unwrapDescriptor(module)
    }
    return desc ?: this
}

internal fun Json.selectMode(desc: SerialDescriptor): WriteMode =
    when (desc.kind) {
        StructureKind.LIST -> WriteMode.LIST
        is PolymorphicKind -> WriteMode.POLY_OBJ
        StructureKind.MAP -> selectMapMode(
            desc,
            {
                WriteMode.MAP
            },
            {
                WriteMode.LIST
            }
        )
        else -> WriteMode.OBJ
    }

private inline fun Json.selectMapMode(
    mapDescriptor: SerialDescriptor,
    ifMap: () -> WriteMode,
    ifList: () -> WriteMode
): WriteMode {
    // Unwrapped first, so an inline key over a primitive still counts as primitive.
    val keyDescriptor = mapDescriptor.getElementDescriptor(0).unwrapDescriptor(serializersModule)
    return when (
        keyDescriptor.kind is PrimitiveKind || keyDescriptor.kind == SerialKind.ENUM
    ) {
        true -> ifMap()
        // Class-like keys become LIST only when structured map keys are allowed; otherwise an
        // exception is thrown.
        false -> if (configuration.allowStructuredMapKeys) ifList()
            else throw ActionSet.invalidMapKeyException(keyDescriptor)
    }
}
