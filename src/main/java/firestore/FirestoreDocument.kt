/*
 * Wraps a native document reference and offers its reads, writes, deletes and live updates as
 * suspending calls and flows. Equality, hashing and text all go by the native reference. Live
 * updates go through addSnapshotListener, which bridges native callbacks into a callback flow.
 * auxSnapshots supplies the handler that sends each snapshot and closes the flow on error.
 */
package firestore

import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.MetadataChanges
import common.FirestoreSource
import encoding.FieldMap
import encoding.toNativeMap
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

internal class FirestoreDocument(val nativeValue: DocumentReference) {

  val reference: DocumentReference get() = nativeValue

  override fun equals(other: Any?) = this === other || (other is FirestoreDocument && nativeValue == other.nativeValue)

  override fun hashCode() = nativeValue.hashCode()

  override fun toString() = nativeValue.toString()

  fun addSnapshotListener(
    includeMetadataChanges: Boolean,
    snapshotListener: ProducerScope<DocumentSnapshot>.(DocumentSnapshot?, FirebaseFirestoreException?) -> Unit
  ): Flow<DocumentSnapshot> = callbackFlow {
    // Callbacks run on the executor registered for this document's Firestore instance, or on the
    // main thread if none is registered.
    val executor = executors[nativeValue.firestore] ?: TaskExecutors.MAIN_THREAD
    val listener = nativeValue.addSnapshotListener(
      /* executor = */ executor,
      /* metadataChanges = */ if (includeMetadataChanges) MetadataChanges.INCLUDE else MetadataChanges.EXCLUDE
    ) { snapshot, exception ->
      snapshotListener(snapshot, exception)
    }
    // Keeps the flow open until the collector cancels, then removes the native listener so that
    // callbacks stop.
    awaitClose(listener::remove)
  }

  fun auxSnapshots(includeMetadata: Boolean) = addSnapshotListener(includeMetadata) { snapshot, exception ->
    snapshot?.let { trySend(it) }
    // A listener error ends the flow with that exception.
    exception?.let { close(it) }
  }

  suspend fun auxGet(source: FirestoreSource) = nativeValue.get(source.toNativeSource()).await()

  suspend fun auxDelete() {
    nativeValue.delete().await()
  }

  /**
   * Merge writes only the given fields; without it the whole document is replaced.
   */
  suspend fun auxSet(data: FieldMap, option: SetOption) {
    (
      option.toNativeSetOptions()?.let { nativeValue.set(
        /* data = */ data.toNativeMap(),
        /* options =*/ it
      )} ?: nativeValue.set(data.toNativeMap())
    ).await()
  }

  suspend fun auxDeleteFields(list: List<Pair<String, Any?>>) {
    // An empty list sends no update; if a field name appears twice, toMap keeps the last value.
    if (list.isEmpty()) return
    nativeValue.update(list.toMap())?.await()
  }
}
