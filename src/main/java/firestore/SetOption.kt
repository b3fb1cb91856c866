/*
 * Write options for setting documents; Merge is the only one.
 */
package firestore

internal sealed class SetOption {
  data object Merge : SetOption()
}
