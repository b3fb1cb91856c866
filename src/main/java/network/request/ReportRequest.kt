package network.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The comment has no default, so callers must pass it explicitly, even when it is null.
 */
@Serializable
data class ReportRequest(
    @SerialName("report") val report: String,
    @SerialName("additional_report_comment") val additionalReportComment: String?
)
