/*
 * Orders target size presets by ascending sizeMb using compareValues.
 */
package compress.joshattic.us.viewmodel

import compress.joshattic.us.model.TargetSizePreset

internal class TargetSizePresetComparator : Comparator<TargetSizePreset> {
    override fun compare(a: TargetSizePreset, b: TargetSizePreset): Int = compareValues(a.sizeMb, b.sizeMb)
}
