/*
 * Three request kinds; Progress, Completed and Failed each carry one.
 */
package app.generation

/** What a generation request makes: a remix, a wallpaper from a prompt, or an upscale. */
enum class GenerationType {
    REMIX,
    WALLPAPER,
    UPSCALE
}
