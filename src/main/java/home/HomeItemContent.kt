/*
 * Renders the text-to-image prompt area as a lazy list item, passing the model list, the current
 * selection and the callbacks to TextImageGenerationLayout. Each time aiModels changes, an effect
 * built from the two state holders and the presenter is run. The prompt and browse actions read
 * signedIn when clicked, not when composed, and send signed-out users to onSignIn. Two helpers
 * read the current values of the state holders.
 */
package home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import app.model.WallpaperType
import app.textimage.TextImageGenerationLayout
import kotlinx.collections.immutable.toImmutableList
import app.network.dto.AiModelsDto

class HomeItemContent(
    private val uiState: State<HomeUiState>,
    private val selectedAiModel: State<AiModelsDto?>,
    private val presenter: HomePresenter,
    private val isHidden: Boolean,
    private val promptAction: (String, Boolean, String) -> Unit,
    private val onSignIn: () -> Unit
) {
    @androidx.compose.runtime.Composable
    fun LazyItemScope.renderItem() {
        val state = readUiState(uiState)

        // Side effect keyed on the current items
        LaunchedEffect(state.aiModels) {
            // The effect restarts whenever aiModels differs from its last value, cancelling any
            // run still in progress.
            SelectFirstModelEffect(uiState, selectedAiModel, presenter)()
        }

        // isHidden is fixed at construction, and a hidden item renders the layout disabled.
        val isVisible = !isHidden
        val models = readUiState(uiState).aiModels.toImmutableList()

        val onModelSelected = remember(presenter) {
            // A bound reference to the presenter's method, kept stable while the presenter stays
            // the same.
            presenter::updateCurrentSelectedAiModel
        }

        val selectedModel = readSelectedAiModel(selectedAiModel)

        val onPrompt = remember(uiState, promptAction, selectedAiModel, onSignIn) {
            { prompt: String, shouldExpand: Boolean ->
                if (readUiState(uiState).signedIn) {
                    // The model is read at click time. With no model selected, the name sent is
                    // "default"; otherwise it is the model's key.
                    promptAction(prompt, shouldExpand, selectedName(readSelectedAiModel(selectedAiModel)))
                } else {
                    onSignIn()
                }
            }
        }

        val onOpenImages = remember(presenter, onSignIn, uiState) {
            {
                if (readUiState(uiState).signedIn) {
                    presenter.openList(
                        query = null,
                        type = WallpaperType.UserGeneratedImage
                    )
                } else {
                    onSignIn()
                }
            }
        }

        TextImageGenerationLayout(
            models = models,
            onClick = onPrompt,
            enabled = isVisible,
            onMoreClick = onOpenImages,
            selectedModel = selectedModel,
            updateModel = onModelSelected
        )
    }

    private fun selectedName(model: AiModelsDto?) = model?.key ?: "default"
}

/** The value of the home state the item reads at the time of the call. */
internal fun readUiState(state: State<HomeUiState>): HomeUiState = state.value

/** The selected AI model at the time of the call. */
internal fun readSelectedAiModel(state: State<AiModelsDto?>): AiModelsDto? = state.value
