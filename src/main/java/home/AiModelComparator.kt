/*
 * Orders AI model DTOs ascending by their ordering value, compared with compareValues.
 */
package home

import app.network.dto.AiModelsDto

class AiModelComparator : Comparator<AiModelsDto> {
    override fun compare(
        a: AiModelsDto,
        b: AiModelsDto,
    ): Int = compareValues(a.ordering, b.ordering)
}
