/*
 * Stores HTTP/2 setting values in an array indexed by id, with bit id of presentFlags recording
 * which ids were set. set writes both the flag and the value. merge copies each set value from
 * another instance over this one. The typed getters return a fallback when a bit is clear.
 */
package net.lorralin

/** HTTP/2 settings; bit `id` of [presentFlags] marks whether the value for that id is set. */
class Settings {
  @JvmField
  var presentFlags: Int = 0

  @JvmField
  val values: IntArray = IntArray(Settings_COUNT)

  /**
   * Counts the set bits, so flags with bits 1 and 4 set give 2.
   */
  fun size(): Int {
    return Integer.bitCount(presentFlags)
  }

  /**
   * There is no isSet check, so an id that was never set reads 0 from the fresh array.
   */
  fun getValue(id: Int): Int {
    return values.get(id)
  }

  /**
   * Returns -1 when no header table size has been set.
   */
  fun getHeaderTableSize(): Int {
    return if ((presentFlags and (1 shl Settings_HEADER_TABLE_SIZE)) != 0) {
      values.get(Settings_HEADER_TABLE_SIZE)
    } else {
      -1
    }
  }

  fun getInitialWindowSize(): Int {
    return if ((presentFlags and (1 shl Settings_INITIAL_WINDOW_SIZE)) != 0) {
      values.get(Settings_INITIAL_WINDOW_SIZE)
    } else {
      DEFAULT_INITIAL_WINDOW_SIZE
    }
  }

  operator fun set(
    id: Int,
    value: Int,
  ): Settings {
    // Ids outside 0 until 10 are ignored, which also keeps the shift below within the Int.
    if (id < 0 || id >= values.size) {
      return this // Discard unknown settings.
    }

    val bit = 1 shl id
    presentFlags = presentFlags or bit
    values[id] = value
    return this
  }

  fun isSet(id: Int): Boolean {
    val bit = 1 shl id
    return (presentFlags and bit) != 0
  }

  fun getMaxConcurrentStreams(): Int {
    return if ((presentFlags and (1 shl Settings_MAX_CONCURRENT_STREAMS)) != 0) {
      values.get(Settings_MAX_CONCURRENT_STREAMS)
    } else {
      // If no limit is set, streams are treated as unlimited.
      Int.MAX_VALUE
    }
  }

  fun getMaxFrameSize(defaultValue: Int): Int {
    return if ((presentFlags and (1 shl Settings_MAX_FRAME_SIZE)) != 0) {
      values.get(Settings_MAX_FRAME_SIZE)
    } else {
      defaultValue
    }
  }

  /**
   * Only ids set in other overwrite this one. For example, this has 4=100 and other has 7=200, so
   * both end up set.
   */
  fun merge(other: Settings) {
    for (i in 0 until Settings_COUNT) {
      if (!other.isSet(i)) continue
      set(i, other.getValue(i))
    }
  }

  companion object {
    /* Setting ids; each is also the index of its bit in presentFlags. */
    const val Settings_HEADER_TABLE_SIZE: Int = 1

    const val Settings_MAX_CONCURRENT_STREAMS: Int = 4

    const val Settings_INITIAL_WINDOW_SIZE: Int = 7

    const val Settings_MAX_FRAME_SIZE: Int = 5

    const val Settings_COUNT: Int = 10

    const val DEFAULT_INITIAL_WINDOW_SIZE: Int = 65535
  }
}
