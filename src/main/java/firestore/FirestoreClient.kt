/*
 * Thin wrapper that gets native collection references by path from the wrapped Firestore instance.
 */
package firestore

import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore

internal class FirestoreClient(private val native: FirebaseFirestore) {
  fun collection(collectionPath: String): CollectionReference = native.collection(collectionPath)
}
