package download

import mime.ContentTypes
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import java.util.concurrent.CancellationException
import kotlin.time.TimeSource
import stream.Streams.ChunkSource
import tracking.ProgressSource
import transfer.ProgressSink
import progress.ProgressReporter
import sink.ByteSink

/**
 * 1. Guess the content type from the url if the given one is null, blank or "text/plain"
 * 2. Otherwise, or if nothing could be guessed, use the given content type without the part after ';'
 **/
fun resolveContentType(url: String, contentType: String?): String? {
  // contains also matches "text/plain; charset=utf-8", so parameters do not stop the guess.
  if (contentType.isNullOrBlank() || contentType.contains("text/plain")) {
    ContentTypes.guessFromUrl(url)?.let { return it }
  }
  return contentType?.substringBefore(';')
}

suspend fun ByteSink.copyStream(
  source: ChunkSource,
  progressSink: ProgressSink,
  progressSource: ProgressSource,
  contentLength: Long,
  bufferSize: Int = 8192
): Long = coroutineScope {
  val buffer = ByteArray(bufferSize)
  // Read before the loop: a negative count ends it, so an empty source writes nothing and returns
  // 0.
  var contentRead = source.read(buffer)
  var totalRead = 0L
  var reporter: ProgressReporter? = null
  progressSource.progressListener()?.let { listener ->
    reporter = ProgressReporter(progressSink.context(), listener)
  }
  var lastReportedBytes = 0L
  var lastThrottle: TimeSource.Monotonic.ValueTimeMark? = null
  while (contentRead >= 0 && isActive) {
    write(buffer, 0, contentRead)
    totalRead+=contentRead
    reporter?.let { reporter ->
      if (contentLength > 0) {
        // Report at most once every 300 ms
        val reportThrottle = lastThrottle?.elapsedNow()?.inWholeMilliseconds
        // Null means nothing has been reported yet, so the first chunk always reports.
        if (reportThrottle == null || reportThrottle >= 300) {
          lastThrottle = TimeSource.Monotonic.markNow()
          reporter.report(
            /* progressSource = */ progressSource,
            /* contentLength = */ contentLength,
            /* contentRead = */ totalRead
          )
          lastReportedBytes = totalRead
        }
      }
    }
    contentRead = source.read(buffer)
  }
  // Leaving the loop through cancellation throws rather than returning a partial byte count.
  if (!isActive) throw CancellationException("Canceled")
  reporter?.let { reporter ->
    if (contentLength > 0 && lastReportedBytes != totalRead) {
      reporter.report(
        /* progressSource = */ progressSource,
        /* contentLength = */ contentLength,
        /* contentRead = */ totalRead
      )
    }
  }
  totalRead
}
