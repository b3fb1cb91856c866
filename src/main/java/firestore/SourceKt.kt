/*
 * Maps each read source (cache, server, default) to the native source of the same name.
 */
package firestore

import firestore.Source
import common.FirestoreSource

internal fun FirestoreSource.toNativeSource() = when (this) {
  FirestoreSource.CACHE -> Source.CACHE
  FirestoreSource.SERVER -> Source.SERVER
  FirestoreSource.DEFAULT -> Source.DEFAULT
}
