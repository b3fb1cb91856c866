/*
 * Forwards a chosen AI model to the presenter as the current selection.
 */
package home

import app.network.dto.AiModelsDto

class ModelSelectionRef(private val prsnter: HomePresenter) {

    fun updateSelectedAiModel(model: AiModelsDto) {
        prsnter.updateCurrentSelectedAiModel(model)
    }
}
