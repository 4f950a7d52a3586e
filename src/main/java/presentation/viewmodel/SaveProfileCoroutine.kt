package presentation.viewmodel

/**
 * Saves the selected profile, selects it and then clears the selection.
 * Does nothing when no profile is selected.
 */
class SaveProfileCoroutine(
    val viewModel: MainViewModel,
) {
    suspend fun save() {
        val profile = viewModel.selectedProfileFlow.value ?: return
        viewModel.profileRepository.profileDao.save(profile)
        // The next name check sees the new profile.
        viewModel.refreshProfileList()
        viewModel.selectProfile(profile)
        // Cleared only after the save and the selection, so if save throws the profile stays
        // selected.
        viewModel.selectedProfile.value = null
    }
}
