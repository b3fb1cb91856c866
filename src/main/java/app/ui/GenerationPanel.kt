/*
 * Builds the generation and remix status banner for the root screen and routes its callbacks to
 * RootNavigationPresenter. The public composable remembers a GenerationPanelState and calls its
 * scoped GenerationPanel, which reads generationState and hands RemixStatusNotification four
 * callbacks. Retry rebuilds a request from remixRequirements or wallpaperRequirements. Running out
 * of sparks sets outOfSparksDialog, and opening the preview navigates to the Generate config. Both
 * of those then call resetRemixState, after the dialog flag is set or navigation is requested.
 */
package app.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import app.generation.GenerationType
import app.generation.PromptStrength as RemixOptions
import app.generation.GenerationState
import app.model.WallpaperDomain
import app.model.WallpaperType
import app.rootnavigation.RootNavigationPresenter
import logging.Logger
import app.generation.ErrorDialogType as DialogType
import ui.about.Quadruple
import ui.about.RemixStatusNotification

/**
 * The generation/remix status banner of the root screen, shown inside its AnimatedVisibility.
 */
@Composable
fun AnimatedVisibilityScope.GenerationPanel(
    presenter: RootNavigationPresenter,
    outOfSparksDialog: MutableState<DialogType>,
    generationState: State<GenerationState>,
    remixRequirements: MutableState<Quadruple<WallpaperDomain, String, List<String>, RemixOptions>?>,
    wallpaperRequirements: MutableState<Pair<String, String>?>,
) = with(remember(presenter) { GenerationPanelState(presenter, outOfSparksDialog, generationState, remixRequirements, wallpaperRequirements) }) {
    // The holder is remembered with presenter as its only key, so the state objects it captured
    // stay in use across recompositions until a different presenter is passed.
    GenerationPanel()
}

/**
 * Holds the state objects themselves, so a callback reads or writes the current value when it runs
 * rather than a value copied at composition.
 */
private class GenerationPanelState(
    private val presenter: RootNavigationPresenter,
    private val outOfSparksDialog: MutableState<DialogType>,
    private val generationState: State<GenerationState>,
    private val remixRequirements: MutableState<Quadruple<WallpaperDomain, String, List<String>, RemixOptions>?>,
    private val wallpaperRequirements: MutableState<Pair<String, String>?>,
) {
    @Composable
    fun AnimatedVisibilityScope.GenerationPanel() {
        // Reading value here subscribes this composable to generationState, so a new state
        // recomposes the banner.
        val remixState = generationState.value

        // onRetry is remembered on presenter and the AnimatedVisibilityScope because
        // startGeneration is an extension on that scope; showOutOfSparksDialog is a new lambda on
        // each recomposition.
        RemixStatusNotification(
            generationState = remixState,
            onRetry = remember(
                presenter,
                this
            ) {
                { type -> startGeneration(presenter, type) }
            },
            resetState = remember(presenter) {
                // Created once per presenter, giving resetState a stable function value.
                ResetRemixStateRef(presenter)
            },
            showOutOfSparksDialog = {
                handleOutOfSparks(presenter, outOfSparksDialog)
            },
            navigateToPreviewScreen = remember(presenter) {
                { id, type -> requestGeneration(presenter, id, type) }
            }
        )
    }

    /**
     * Retries by reading the current requirements for the given type; UPSCALE throws
     * IllegalArgumentException.
     */
    private fun AnimatedVisibilityScope.startGeneration(
        presenter: RootNavigationPresenter,
        type: GenerationType
    ) {
        when (type) {
            // The stored order is wallpaper, prompt, tags, strength, but remixWallpaper takes them as wallpaper,
            // tags, strength, prompt. A null value only logs.
            GenerationType.REMIX -> remixRequirements.value
                ?.let { (wallpaper, prompt, tags, strength) ->
                    presenter.remixWallpaper(
                        wallpaper = wallpaper,
                        tags = tags,
                        mediaTypeForGeneration = strength,
                        furtherInstruction = prompt,
                        usePromotionSparks = false,
                        shouldRemix = true
                    )
                } ?: Logger.log("Remix requirements are null")

            // The stored pair is prompt then style; this retry path always passes false for
            // usePromotionSparks and regenerate.
            GenerationType.WALLPAPER -> wallpaperRequirements.value
                ?.let {
                    presenter.generateWallpaper(
                        prompt = it.first,
                        style = it.second,
                        usePromotionSparks = false,
                        regenerate = false
                    )
                } ?: Logger.log("Generate wallpaper requirement is null")

            GenerationType.UPSCALE -> throw IllegalArgumentException("Unsupported generation type")
        }
    }

    internal companion object {
        /**
         * Sets the dialog flag to OutOfSparks, then clears the remix state through the presenter.
         */
        private fun handleOutOfSparks(
            presenter: RootNavigationPresenter,
            outOfSparksDialog: MutableState<DialogType>
        ) {
            outOfSparksDialog.value = DialogType.OutOfSparks
            presenter.resetRemixState()
        }

        /**
         * Maps REMIX to UserGeneratedRemix and WALLPAPER to UserGeneratedImage, then opens
         * Generate with the id; UPSCALE throws before navigating, so the remix state is not reset.
         */
        private fun requestGeneration(
            presenter: RootNavigationPresenter,
            id: String,
            type: GenerationType
        ) {
            presenter.navigateTo(
                RootNavigationPresenter.Config.Generate(
                    when (type) {
                        GenerationType.REMIX -> WallpaperType.UserGeneratedRemix
                        GenerationType.WALLPAPER -> WallpaperType.UserGeneratedImage
                        else -> throw IllegalArgumentException("Unsupported generation type")
                    }, id
                )
            )
            // Reached only after navigateTo returns.
            presenter.resetRemixState()
        }
    }
}
