/*
 * Orders slider entities by position, highest first; for example, positions 1, 3 and 2 sort as 3,
 * 2, 1.
 */
package home

import app.wallpaper.data.SliderEntity

internal class PriorityComparator : Comparator<SliderEntity> {
    override fun compare(
        img1: SliderEntity,
        img2: SliderEntity,
    ): Int = compareValues(img2.position, img1.position)
}
