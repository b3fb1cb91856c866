package home

import androidx.compose.runtime.State
import app.network.dto.AiModelsDto

// Selects the first AI model once the list is loaded and none is selected yet
class SelectFirstModelEffect(
    private val uiState: State<HomeUiState>,
    private val currentSelectedAiModel: State<AiModelsDto?>,
    private val presenter: HomePresenter
) {

    /**
     * Does nothing while the list is empty or once a model is selected, so an existing selection
     * is never replaced.
     */
    suspend operator fun invoke() {
        val aiModelsValue = uiState.value.aiModels
        if (aiModelsValue.isNotEmpty() && currentSelectedAiModel.value == null) {
            val first = uiState.value.aiModels.firstOrNull()
            if (first != null)
                presenter.updateCurrentSelectedAiModel(first)
        }
    }
}
