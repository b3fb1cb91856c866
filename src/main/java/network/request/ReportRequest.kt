package network.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A content report carries the reason and its comment; an apply or view report carries only
 * paid_user.
 */
@Serializable
data class ReportRequest(
    @SerialName("report") val report: String = "",
    @SerialName("additional_report_comment") val additionalReportComment: String? = null,
    @SerialName("paid_user") val paidUser: Boolean? = null
)
