/*
 * CompareScreen collects the profile list and the currently selected profile from the view model.
 * It also keeps the profile the user picks in local remembered state, and hands all three to the
 * stateless CompareContent. CompareContent shows the selected profile on top, then a label, then a
 * scrollable list of profiles, then a compare button. Tapping a list row writes the pick back into
 * the remembered state, which recomposes the list. The button runs ConfirmSelection, which reads
 * that same state.
 */
package app.navigation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import app.theme.AppColors
import app.ui.common.BigButton
import com.media.hearmoon.R
import app.model.Profile
import presentation.viewmodel.MainViewModel

/**
 * Holds no state of its own, so every change on screen comes from new arguments passed in by
 * CompareScreen.
 */
@Composable
fun CompareContent(
    profiles: List<Profile>,
    selectedProfile: Profile,
    pickedProfile: Profile?,
    setProfileForCompare: (Profile) -> Unit,
    toCompare: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                top = dimensionResource(id = R.dimen.padding_item_offset),
                bottom = dimensionResource(id = R.dimen.padding_screen_offset_big)
            ),
        verticalArrangement = Arrangement.Top
    ) {
        // The selected profile is drawn with shared no-op callbacks, so its actions do nothing on
        // this screen.
        ProfileItem(
            true,
            selectedProfile,
            ProfileSelectedLambda,
            NoOpAction,
            NoOpDismissAction,
            true
        )
        // A fixed 96 dp box with bottom alignment places the label right above the list.
        Box(
            Modifier
                .height(96.dp)
                .fillMaxWidth(),
            contentAlignment = Alignment.BottomCenter
        ) {
            Text(
                text = stringResource(id = R.string.select_profile),
                color = AppColors.textColor.copy(alpha = 0.5f),
            )
        }
        // The list and the button box split the height left after the fixed rows 7 to 3; with 1000
        // px left, the list gets 700 and the button area 300.
        LazyColumn(
            Modifier.weight(0.7f)
        ) {
            // The selected profile is left out; the picked one is highlighted, matched by id.
            items(profiles.size) { index ->
                LazyIndexedItem(profiles, selectedProfile, pickedProfile, setProfileForCompare).invoke(this, index)
            }
        }
        Box(
            Modifier
                .padding(
                    start = dimensionResource(
                        id = R.dimen.padding_screen_offset_big
                    ),
                    end = dimensionResource(
                        id = R.dimen.padding_screen_offset_big
                    )
                )
                .weight(0.3f),
            contentAlignment = Alignment.BottomCenter
        ) {
            BigButton(
                onClick = toCompare,
                text = stringResource(id = R.string.compare_profile)
            )
        }

    }
}

@Composable
fun CompareScreen(
    navController: NavController,
    mainViewModel: MainViewModel
) {
    // The lifecycle owner limits profile-list collection to while the screen is at least STARTED;
    // until the first value arrives the list is empty.
    val owner = LocalLifecycleOwner.current
    val profilesProviderState = mainViewModel.profileListState.collectAsStateWithLifecycle(
        listOf(),
        owner.lifecycle,
        Lifecycle.State.STARTED
    )
    // Collected without lifecycle awareness, starting from the flow's current value.
    val selectedProfile = mainViewModel.profileStateFlow.collectAsState()
    // Starts as null, so nothing is picked on entry; remember keeps the pick across recompositions
    // but not across recreation.
    val pickedProfileState = remember { mutableStateOf<Profile?>(null) }

    CompareContent(
        profilesProviderState.value,
        selectedProfile.value,
        pickedProfileState.value,
        { profile ->
            pickedProfileState.value = profile
        },
        // With a pick, the picked profile is compared against the selected one; without one,
        // nothing happens.
        ConfirmSelection(pickedProfileState, mainViewModel, navController, selectedProfile)
    )
}
