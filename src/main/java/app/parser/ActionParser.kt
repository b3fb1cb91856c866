package app.parser

/**
 * Parser operation that applies [operation] to the target and consumes no input.
 */
class ActionParser(
    private val operation: (Any?) -> Unit
) : Parser {
    /**
     * Always reports success at the unchanged position, so no input is consumed.
     */
    override fun parse(target: Any?, input: CharSequence, position: Int): Any? {
        operation(target)
        return OperationResult.ok(position)
    }
}
