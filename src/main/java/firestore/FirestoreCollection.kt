/*
 * Wraps a native collection reference as a query and wraps the documents under it by path.
 */
package firestore

import com.google.firebase.firestore.CollectionReference

internal class FirestoreCollection(private val native: CollectionReference) : FirestoreQuery(native) {
  override val nativeValue get() = native

  fun document(documentPath: String) = nativeValue.document(documentPath).let(::FirestoreDocument)
}
