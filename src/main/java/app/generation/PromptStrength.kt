/*
 * Only two strengths; since the name is sent, renaming a constant changes the request.
 */
package app.generation

/** How closely a remix follows the original wallpaper; its name is sent as the remix's prompt strength. */
enum class PromptStrength {
    Medium,
    High,
}
