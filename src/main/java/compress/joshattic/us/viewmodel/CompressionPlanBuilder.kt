/*
 * Captures a probe and UI state so that the view model's plan building can later be triggered by a
 * bare buildPlan() call.
 */
package compress.joshattic.us.viewmodel

import compress.joshattic.us.model.CompressorUiState

internal class CompressionPlanBuilder(
    private val viewModel: CompressorViewModel,
    private val probe: CompressorViewModel.TrackProbe,
    private val currentState: CompressorUiState,
) {
    fun buildPlan(): CompressorViewModel.CompressionPlan =
        viewModel.buildCompressionPlan(probe, currentState)
}
