/*
 * Holds the text and type of an error dialog; its factory builds one with fixed wording.
 */
package app.generation

data class DialogState (
    val title: String,
    val message: String,
    val type: ErrorDialogType
) {
    companion object DialogStateFactory {
        internal fun create(
            errorDialogType: ErrorDialogType
        ) = DialogState(
            title = "You've stumbled upon a really uncommon error",
            message = """
                No need to worry, but it seems there's a rare error on our end. 
                If you've already made a payment, feel free to reach out to us, and we'll assist you with a refund.
                
                Please send us your Order ID and registered email address via the contact button below.
                """.trimIndent(),
            type = errorDialogType
        )
    }
}
