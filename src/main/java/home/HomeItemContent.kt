package home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import app.model.WallpaperType
import app.textimage.TextImageGenerationLayout
import kotlinx.collections.immutable.toImmutableList
import app.network.dto.AiModelsDto

/**
 * Builds the image generation list item; the prompt and image actions ask for sign-in first when
 * the user is not signed in.
 */
class HomeItemContent(
    private val fieldState: State<HomeUiState>,
    private val wallpaperStoreState: State<AiModelsDto?>,
    private val viewModel: HomePresenter,
    private val isHidden: Boolean,
    private val promptAction: (String, Boolean, String) -> Unit,
    private val onSignIn: () -> Unit
) {
    @androidx.compose.runtime.Composable
    fun LazyItemScope.renderItem() {
        val state = readFieldState(fieldState)

        // Side effect keyed on the current items
        LaunchedEffect(state.aiModels) {
            // When items change, any run still in progress is cancelled and a new one starts.
            SelectFirstModelEffect(fieldState, wallpaperStoreState, viewModel)()
        }

        // The generation header shows only while the item is not hidden.
        val isVisible = !isHidden
        val wallpapers = readFieldState(fieldState).aiModels.toImmutableList()

        val onModelSelected = remember(viewModel) {
            viewModel::updateCurrentSelectedAiModel
        }

        val selectedModel = readWallpaperStore(wallpaperStoreState)

        // The keys are the State holders, not their values, so the lambda is kept across
        // recompositions. Sign-in state and the selected model are read when a prompt is sent, not
        // when the item is composed.
        val onPrompt = remember(fieldState, promptAction, wallpaperStoreState, onSignIn) {
            { prompt: String, shouldExpand: Boolean ->
                if (readFieldState(fieldState).signedIn) {
                    promptAction(prompt, shouldExpand, selectedName(readWallpaperStore(wallpaperStoreState)))
                } else {
                    onSignIn()
                }
            }
        }

        val onOpenImages = remember(viewModel, onSignIn, fieldState) {
            {
                if (readFieldState(fieldState).signedIn) {
                    viewModel.openList(
                        query = null,
                        type = WallpaperType.UserGeneratedImage
                    )
                } else {
                    onSignIn()
                }
            }
        }

        TextImageGenerationLayout(
            models = wallpapers,
            onClick = onPrompt,
            enabled = isVisible,
            onMoreClick = onOpenImages,
            selectedModel = selectedModel,
            updateModel = onModelSelected
        )
    }

    /**
     * With no model selected, the prompt is sent with the name "default".
     */
    private fun selectedName(model: AiModelsDto?) = model?.key ?: "default"
}

/** The value of the home state the item reads at the time of the call. */
internal fun readFieldState(state: State<HomeUiState>): HomeUiState = state.value

/** The selected AI model at the time of the call. */
internal fun readWallpaperStore(state: State<AiModelsDto?>): AiModelsDto? = state.value
