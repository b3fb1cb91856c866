// Stands in for Cloud Firestore through the GitLive Firebase SDK (dev.gitlive:firebase-firestore):
// a small in-memory database of documents with fields; set (and merge), update, delete, array
// union/remove and increment field values, one-shot reads and snapshot flows.
package dev.gitlive.firebase.firestore

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.internal.decode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.serialization.serializer

class FirebaseFirestore {
    internal val documents = MutableStateFlow<Map<String, Map<String, Any?>>>(emptyMap())

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)
}

private val defaultFirestore by lazy { FirebaseFirestore() }

val Firebase.firestore: FirebaseFirestore get() = defaultFirestore

class CollectionReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {
    fun document(documentPath: String) = DocumentReference(firestore, "$path/$documentPath")
}

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {
    val id: String get() = path.substringAfterLast('/')

    suspend fun get(): DocumentSnapshot = DocumentSnapshot(this, firestore.documents.value[path])

    val snapshots: Flow<DocumentSnapshot> get() = snapshots()

    /**
     * The includeMetadataChanges argument is ignored here, while the SDK then also emits
     * metadata-only snapshots.
     */
    fun snapshots(includeMetadataChanges: Boolean = false): Flow<DocumentSnapshot> =
        firestore.documents.map { it[path] }.distinctUntilChanged().map { DocumentSnapshot(this, it) }

    suspend fun set(data: Map<String, Any?>, merge: Boolean = false) = write { old ->
        if (merge) (old ?: emptyMap()) + data.mapValues { (field, value) -> FieldValue.resolve(old?.get(field), value) }
        else data.mapValues { (_, value) -> FieldValue.resolve(null, value) }
    }

    suspend fun update(vararg fieldsAndValues: Pair<String, Any?>) = write { old ->
        checkNotNull(old) { "NOT_FOUND: no document to update: $path" } +
            fieldsAndValues.map { (field, value) -> field to FieldValue.resolve(old[field], value) }
    }

    suspend fun delete() = write { null }

    private fun write(change: (Map<String, Any?>?) -> Map<String, Any?>?) {
        firestore.documents.update { all ->
            val next = change(all[path])
            if (next == null) all - path else all + (path to next)
        }
    }
}

enum class ServerTimestampBehavior { ESTIMATE, NONE, PREVIOUS }

class DocumentSnapshot internal constructor(val reference: DocumentReference, private val data: Map<String, Any?>?) {
    val id: String get() = reference.id
    val exists: Boolean get() = data != null

    /**
     * The serverTimestampBehavior argument is ignored here, while the SDK uses it to choose what a
     * pending server timestamp reads as.
     */
    fun getEncoded(field: String, serverTimestampBehavior: ServerTimestampBehavior = ServerTimestampBehavior.NONE): Any? = data?.get(field)

    inline fun <reified T> get(field: String, serverTimestampBehavior: ServerTimestampBehavior = ServerTimestampBehavior.NONE): T =
        decode(serializer<T>(), getEncoded(field, serverTimestampBehavior))
}

class FieldValue private constructor(private val apply: (Any?) -> Any?) {
    companion object {
        /**
         * A stored Double is cut to a Long before adding, unlike Firestore, which keeps
         * floating-point arithmetic when the field holds a double.
         */
        fun increment(value: Int) = FieldValue { old -> ((old as? Number)?.toLong() ?: 0L) + value }
        fun arrayUnion(vararg elements: Any) = FieldValue { old -> (old as? List<*>).orEmpty().let { it + elements.filter { e -> e !in it } } }
        fun arrayRemove(vararg elements: Any) = FieldValue { old -> (old as? List<*>).orEmpty().filter { it !in elements } }

        internal fun resolve(old: Any?, value: Any?): Any? = if (value is FieldValue) value.apply(old) else value
    }
}
