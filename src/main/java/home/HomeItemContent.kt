package home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import app.model.WallpaperType
import domain.isSignedIn
import generation.ImageGenerationSection
import kotlinx.collections.immutable.toImmutableList
import model.AiModel

/**
 * Builds the image generation list item; the prompt and image actions ask for sign-in first when
 * the user is not signed in.
 */
class HomeItemContent(
    private val fieldState: State<HomeUiState>,
    private val wallpaperStoreState: State<AiModel?>,
    private val viewModel: HomeViewModel,
    private val isHidden: Boolean,
    private val promptAction: (String, Boolean, String) -> Unit,
    private val onSignIn: () -> Unit
) {
    @androidx.compose.runtime.Composable
    fun LazyItemScope.renderItem() {
        val state = readFieldState(fieldState)

        // Side effect keyed on the current items
        LaunchedEffect(state.items) {
            // When items change, any run still in progress is cancelled and a new one starts.
            selectFirstModelEffect(fieldState, wallpaperStoreState, viewModel)
        }

        // The generation header shows only while the item is not hidden.
        val isVisible = !isHidden
        val wallpapers = readFieldState(fieldState).items.toImmutableList()

        val onModelSelected = remember(viewModel) {
            viewModel::selectModel
        }

        val selectedModel = readWallpaperStore(wallpaperStoreState)

        // The keys are the State holders, not their values, so the lambda is kept across
        // recompositions. Sign-in state and the selected model are read when a prompt is sent, not
        // when the item is composed.
        val onPrompt = remember(fieldState, promptAction, wallpaperStoreState, onSignIn) {
            { prompt: String, shouldExpand: Boolean ->
                if (isSignedIn(readFieldState(fieldState).signedIn)) {
                    promptAction(prompt, shouldExpand, selectedName(readWallpaperStore(wallpaperStoreState)))
                } else {
                    onSignIn()
                }
            }
        }

        val onOpenImages = remember(viewModel, onSignIn, fieldState) {
            {
                if (isSignedIn(readFieldState(fieldState).signedIn)) {
                    viewModel.updateQuery(
                        query = null,
                        wallpaperType = WallpaperType.UserGeneratedImage
                    )
                } else {
                    onSignIn()
                }
            }
        }

        ImageGenerationSection(
            wallpaperList = wallpapers,
            onPrompt = onPrompt,
            isHeadShown = isVisible,
            onOpenCustomImages = onOpenImages,
            selectedModel = selectedModel,
            onWallPaperClick = onModelSelected
        )
    }

    /**
     * With no model selected, the prompt is sent with the name "default".
     */
    private fun selectedName(model: AiModel?) = model?.name ?: "default"
}
