/*
 * Builds the profile list screen. ProfilesScreen reads profile and headset state from the view
 * models and passes ProfilesContent plain values and callbacks, so the content composable holds
 * only its own dialog flags. The content draws the list, a new-profile button and three overlays:
 * the pre-test sheet, the headphones prompt and the delete confirmation. Each overlay is shown
 * while its remembered flag is true. Starting a test runs through the sheet, the headset check,
 * the purchase check, the microphone permission and then navigation. Deleting runs through the
 * dialog and then a background delete of the selected profile.
 */
package app.navigation

import android.Manifest
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import app.hearing.AppUtils.Companion.isUnmeasured
import app.hearing.rememberPermissionRequester
import app.hearing.AppUtils.Companion.runIfPermissionGranted
import app.ui.common.HearmoonDialog
import app.ui.common.BigButton
import com.media.hearmoon.R
import hearingaid.AskHeadphonesDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.model.Profile
import navigation.Screen
import presentation.viewmodel.BillingViewModel
import presentation.viewmodel.HearingAidViewModel
import presentation.viewmodel.MainViewModel
import ui.hearingtest.BottomSheetBeforeHT

@Composable
fun ConfirmDeleteDialog(onDismiss: () -> Unit, onConfirm: () -> Unit, onCancel: ()->Unit){
    // No arguments are named, so their order must match the dialog's parameter list, including the
    // empty text in fourth place.
    HearmoonDialog(
        onDismiss,
        onConfirm,
        onCancel,
        "",
        stringResource(R.string.delete_profile),
        stringResource(R.string.yes),
        stringResource(R.string.no),
    )
}

@Composable
fun ProfilesContent(
    profiles: List<Profile>,
    selectedProfile: Profile,
    onItemClick: (Profile) -> Unit,
    onDeleteProfile: ()->Unit,
    onCompareClick: () -> Unit,
    toHearingTest: () -> Unit,
    isHeadsetConnected: Boolean,
 ) {
    var showBeforeTest by remember { mutableStateOf(false) }
    var showHeadphonesDialog by remember { mutableStateOf(false) }
    // This flag is kept as a state object as well as a delegated var, so the same state can be
    // handed to every list row.
    val showDeleteDialogState = remember { mutableStateOf(false) }
    var showDeleteDialog by showDeleteDialogState

    if (showBeforeTest) {
        BottomSheetBeforeHT(
            { showBeforeTest = false },
            {
                // Only the headset path closes the sheet. Otherwise the sheet stays open and the
                // headphones dialog is shown on top of it.
                if (isHeadsetConnected) {
                    toHearingTest()
                    showBeforeTest = false
                } else {
                    showHeadphonesDialog = true
                }
            },
        )
    }

    if (showHeadphonesDialog){
        AskHeadphonesDialog {
            showHeadphonesDialog = false
        }
    }

    if (showDeleteDialog){
        // Confirm clears the flag before calling onDeleteProfile, so the dialog closes whatever
        // the callback does. Dismiss and cancel only clear the flag.
        ConfirmDeleteDialog({showDeleteDialog = false},{
            showDeleteDialog = false
            onDeleteProfile()
        },{showDeleteDialog = false})
    }

    Column(
        Modifier
            .fillMaxSize()
            .padding(top = dimensionResource(id = R.dimen.padding_item_offset),
                bottom = dimensionResource(id = R.dimen.padding_screen_offset_big)),
        verticalArrangement = Arrangement.Top,
    ) {
        // The weights 0.7 and 0.3 split the height left after padding. The list always gets 70
        // percent and the button box 30 percent, however many profiles there are.
        LazyColumn(
            modifier = Modifier.weight(0.7f)
        ) {
            // The delete action only opens the dialog and does not record which row was tapped.
            // onDeleteProfile always acts on the currently selected profile. A row is highlighted
            // when it has selectedProfile's id.
            items(profiles.size) { index ->
                LazyIndexedItemWithState(profiles, selectedProfile, onItemClick, onCompareClick, profiles, showDeleteDialogState)
                    .invoke(this, index)
            }
        }
        Box(
            modifier = Modifier
                .padding(
                    start = dimensionResource(id = R.dimen.padding_screen_offset_big),
                    end = dimensionResource(id = R.dimen.padding_screen_offset_big))
                .weight(0.3f),
            contentAlignment = Alignment.BottomCenter
        ) {
            // This only opens the sheet. The headset, purchase and permission checks run after the
            // user continues from it.
            BigButton(
                onClick = { showBeforeTest = true },
                text = stringResource(R.string.new_profile)
            )
        }
    }
}

@Composable
fun ProfilesScreen(
    navController: NavController,
    mainViewModel: MainViewModel,
    billingViewModel: BillingViewModel,
    viewModel: HearingAidViewModel = hiltViewModel(),
) {
    val context = LocalContext.current

    // The requester is created on every composition, before any callback needs it. A grant
    // navigates the same way as a permission that was already held, and a refusal does nothing.
    val permissionRequester = rememberPermissionRequester(
        permission = Manifest.permission.RECORD_AUDIO,
        onGranted = {
            NavigateToRoute(navController, viewModel)()
        },
        onDenied = { }
    )

    // The list is empty until the flow emits its first value.
    val profiles by mainViewModel.profileListState.collectAsState(emptyList())
    val selectedProfile by mainViewModel.profileStateFlow.collectAsState()
    val isHeadsetConnected = viewModel.deviceStateFlow.collectAsStateWithLifecycle().value

    // A tap applies the profile first and then reports the state change to the hearing aid view
    // model.
    ProfilesContent(
        profiles = profiles,
        selectedProfile = selectedProfile,
        onItemClick = { profile ->
            mainViewModel.applyProfile(profile)
            viewModel.onAppStateChanged()
        },
        onDeleteProfile = {
            val profile = selectedProfile
            if (!isUnmeasured(profile)) {
                // The profile is captured before the launch, so a later change of selection does
                // not change what is deleted. The delete runs on the IO dispatcher in the view
                // model's scope, not this composition's, so leaving the screen does not cancel it.
                // Unmeasured profiles skip this branch entirely.
                mainViewModel.viewModelScope.launch(Dispatchers.IO) {
                    mainViewModel.repeatUntilProfileIsDeleted(profile = profile)
                }
                // Stop the running effect when the active profile is the one being deleted
                if (mainViewModel.audioEffectsManager.profileFlow.value.id == profile.id) {
                    mainViewModel.mediaManager().stopEffect()
                }
            }
        },
        onCompareClick = {
            mainViewModel.pendingProfile.value = selectedProfile
            navController.navigate(Screen.Compare.route)
        },
        toHearingTest = {
            if (billingViewModel.isPurchased()) {
                // Only purchasers reach the permission check, and everyone else goes to the
                // premium route. If RECORD_AUDIO is already granted, the trailing block navigates
                // at once. Otherwise the requester launches and navigation waits for its
                // onGranted.
                runIfPermissionGranted(context,
                    permission = Manifest.permission.RECORD_AUDIO,
                    onPermissionDenied = { permissionRequester.invoke() }
                ) {
                    NavigateToRoute(navController, viewModel)()
                }
            } else navController.navigate(Screen.Premium.route)
        },
        isHeadsetConnected = isHeadsetConnected
    )
}
