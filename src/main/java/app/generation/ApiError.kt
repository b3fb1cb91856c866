package app.generation

/**
 * A backend answer that is not a plain success: the response code and, where the server gave one, its message.
 * [GenerationUtils.responseFromCode] maps codes to the shared instances.
 */
abstract class ApiError(val code: Int, val message: String? = null)
