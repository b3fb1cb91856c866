/*
 * Wraps a native document snapshot and reads fields with a chosen behaviour for server timestamps
 * that are not yet resolved.
 */
package firestore

import com.google.firebase.firestore.DocumentSnapshot
import common.SnapshotOptions

internal class FirestoreSnapshot(val native: DocumentSnapshot) {
  val exists get() = native.exists()
  val id get() = native.id

  fun getField(field: String, serverTimestampBehavior: SnapshotOptions) = native.get(field, serverTimestampBehavior.toNativeBehavior())

  /**
   * Maps each option to the native behaviour of the same name.
   */
  fun SnapshotOptions.toNativeBehavior() = when (this) {
    SnapshotOptions.ESTIMATE -> DocumentSnapshot.ServerTimestampBehavior.ESTIMATE
    SnapshotOptions.NONE -> DocumentSnapshot.ServerTimestampBehavior.NONE
    SnapshotOptions.PREVIOUS -> DocumentSnapshot.ServerTimestampBehavior.PREVIOUS
  }
}
