/*
 * Defines callbacks for HTTP/2 stream events, each keyed by stream id: request headers, response
 * headers, body data and stream resets. Three of them return a Boolean. NOOP accepts every event
 * and drops any body data.
 */
package net.lorralin

import okio.BufferedSource

interface Http2Listener {
  fun onRequestHeaders(streamId: Int, requestHeaders: List<Header>): Boolean

  fun onRstStream(
    streamId: Int,
    errorCode: ErrorCode,
  )

  fun onResponseHeaders(
    streamId: Int,
    responseHeaders: List<Header>,
    inFinished: Boolean,
  ): Boolean

  /**
   * The source holds length bytes for this stream, and inFinished marks the last data on it.
   */
  fun onData(
    streamId: Int,
    source: BufferedSource,
    length: Int,
    inFinished: Boolean,
  ): Boolean

  companion object {
    /** Accepts every stream and discards any data it receives. */
    @JvmField
    val NOOP: Http2Listener =
      object :
        Http2Listener {
        override fun onRequestHeaders(
          streamId: Int,
          requestHeaders: List<Header>,
        ): Boolean {
          return true
        }

        override fun onResponseHeaders(
          streamId: Int,
          responseHeaders: List<Header>,
          inFinished: Boolean,
        ): Boolean {
          return true
        }

        override fun onData(
          streamId: Int,
          source: BufferedSource,
          length: Int,
          inFinished: Boolean,
        ): Boolean {
          // Skipping length bytes moves the source past this payload, so the next read starts
          // after it.
          source.skip(length.toLong()) // Ignore its data.
          return true
        }

        // A reset needs no action here.
        override fun onRstStream(
          streamId: Int,
          errorCode: ErrorCode,
        ) {
        }
      }
  }
}
