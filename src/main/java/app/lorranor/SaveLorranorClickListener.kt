/*
 * Saves the latest collected profile when clicked. It serialises the profile to JSON with Gson,
 * puts the string into lorranorFreqState, passes it to savePreference under "SP Lorranor Freq",
 * and then finishes the activity. If the Ref is empty, the click does nothing.
 */
package app.lorranor

import android.view.View
import com.google.gson.Gson
import kotlin.jvm.internal.Ref
import model.TinnitusProfile
import presentation.viewmodel.AudioProcessingViewModel

class SaveLorranorClickListener(
    private val profileRef: Ref.ObjectRef<TinnitusProfile?>,
    private val viewModel: AudioProcessingViewModel,
    private val fragment: LorranorProfilesFragment,
) : View.OnClickListener {
    override fun onClick(v: View) {
        profileRef.element?.let {
            val jsonString = Gson().toJson(it)

            viewModel.run {
                audioEffectsManager.apply {
                    lorranorFreqState.value = jsonString
                    savePreference(jsonString, "SP Lorranor Freq")
                }
            }

            fragment.activity?.finish()
        }
    }
}
