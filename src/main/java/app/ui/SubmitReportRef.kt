/*
 * Adapts RootNavigationPresenter.submitReport into a three-argument function value for sending a
 * report.
 */
package app.ui

import app.model.WallpaperType
import app.rootnavigation.RootNavigationPresenter
import network.request.ReportRequest

private class SubmitReportRef(
    private val receiver: RootNavigationPresenter
) : (String, WallpaperType, ReportRequest) -> Unit {
    /**
     * Passes id, type and request through unchanged and in the same order.
     */
    override fun invoke(
        id: String,
        type: WallpaperType,
        request: ReportRequest
    ) = receiver.submitReport(
        id,
        type,
        request
    )
}
