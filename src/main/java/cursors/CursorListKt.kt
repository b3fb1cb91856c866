/*
 * Collects every row of a cursor into a list, mapping each row with mapper, whether the cursor
 * steps at once or by suspension, then awaits the result. For example, steps true, true, false
 * give two items, and a first step of false gives an empty list.
 */
package cursors

import database.Cursor
import database.CursorStep
import query.CursorSource

internal suspend fun <T> CursorSource<T>.readCursorList(): Any {
  return with(execute { cursor: Cursor ->
    val nextReturn = cursor.next()
    val values = mutableListOf<T>()
    when (nextReturn) {
      is CursorStep.Ready -> {
        if (nextReturn.value) {
          while (true) {
            values.add(mapper(cursor))
            if (cursor.next().value) continue
            break
          }
        }
        CursorStep.Ready(values)
      }

      is CursorStep.Suspended -> CursorStep.Suspended {
        if (nextReturn.await()) {
          while (true) {
            values.add(mapper(cursor))
            if (cursor.next().await()) continue
            break
          }
        }
        values
      }
    }
  }) {
    return await()
  }
}
