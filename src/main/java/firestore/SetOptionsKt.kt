/*
 * Turns a write option into native set options; Merge maps to merge.
 */
package firestore

import firestore.SetOptions

internal fun SetOption.toNativeSetOptions() =
  when (this) {
    SetOption.Merge -> SetOptions.merge()
  }
