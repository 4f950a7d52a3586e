/*
 * Handles a language pick by index: stores the option's label in the shared state, selects that
 * model in the view model, then closes both menus.
 */
package app.recorder.ui

import androidx.compose.runtime.MutableState
import presentation.viewmodel.SpeechSettingsViewModel

class SelectLanguageAction(
    private val options: Array<String?>,
    private val viewModel: SpeechSettingsViewModel,
    private val selectedState: MutableState<String?>) : Function1<Any, Unit> {

    override fun invoke(value: Any) {
        val id = (value as Number).toInt()
        // An id outside options throws before any state or menu changes.
        val selected = options[id]
        selectedState.value = selected
        viewModel.selectLanguageModel(id)
        viewModel.setLanguageMenuVisible(false)
        viewModel.setFontMenuVisible(false)
    }
}
