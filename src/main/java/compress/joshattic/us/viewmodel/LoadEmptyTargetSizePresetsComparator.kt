/*
 * Sorts target size presets by sizeMb in ascending order, so a list sorted with it lists the
 * smallest target first.
 */
package compress.joshattic.us.viewmodel

import compress.joshattic.us.model.TargetSizePreset

class LoadEmptyTargetSizePresetsComparator : Comparator<TargetSizePreset> {
    /**
     * Orders presets by sizeMb, smallest first; equal sizes compare as zero.
     */
    override fun compare(o1: TargetSizePreset, o2: TargetSizePreset): Int = compareValues(o1.sizeMb, o2.sizeMb)
}
