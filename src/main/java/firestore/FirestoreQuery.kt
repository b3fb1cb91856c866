/*
 * Turns a query's live results into a flow of wrapped snapshots; an error closes the flow, and
 * cancelling collection removes the listener.
 */
package firestore

import com.google.firebase.firestore.Query
import common.FirestoreQuerySnapshot
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow

internal abstract class FirestoreQuery(private val native: Query) {
  abstract val nativeValue: Query

  /**
   * Listens on nativeValue, which subclasses supply.
   */
  val snapshots get() = callbackFlow {
    val listener = nativeValue.addSnapshotListener { value, exception ->
      value?.let { trySend(FirestoreQuerySnapshot(it)) }
      exception?.let { close(it) }
    }
    awaitClose(listener::remove)
  }
}
