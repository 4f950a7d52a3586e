/*
 * Sets the view model's current sample from one level and its timestamp when run on the main
 * looper.
 */
package presentation.viewmodel

class SampleUpdateTask(
    val viewModel: RecorderViewModel,
    val sample: Byte,
    val timestampMs: Long,
) : Runnable {
    override fun run() {
        viewModel.sample.value = RecorderViewModel.TimedLevel(sample, timestampMs)
    }
}
