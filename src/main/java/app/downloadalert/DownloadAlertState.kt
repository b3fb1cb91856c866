/*
 * ReelView draws the download reminder dialog only while the state is SHOW.
 */
package app.downloadalert

/** The download usage reminder: not shown yet, showing, or acknowledged by the user. */
enum class DownloadAlertState {
    NONE,
    SHOW,
    ACKNOWLEDGED
}
