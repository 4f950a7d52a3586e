/*
 * Shows the saved recordings and lets the user start a recording, play a record or delete one,
 * sending each action through the view model and the NavController. Starting a recording checks
 * the recorder state first; when it is idle, the RECORD_AUDIO permission is checked or requested,
 * then toggleRecording's result either opens the recording-process screen or raises a snackbar
 * message. The snackbar flag, its message and the delete-confirmation flag are remembered local
 * state. The record picked for deletion waits in the view model's recordToDelete until the dialog
 * confirms it.
 */
package app.recorder.ui

import android.Manifest
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import kotlinx.coroutines.Dispatchers
import app.hearing.AppUtils
import app.hearing.rememberPermissionRequester
import app.navigation.PopBackStackAction
import app.ui.common.HearmoonDialog
import recording.Recorder.RecordingState
import presentation.viewmodel.RecorderViewModel
import com.media.hearmoon.R
import kotlinx.coroutines.launch
import navigation.Screen

/**
 * Wraps HearmoonDialog with the delete prompt and yes/no labels; the caller decides what dismiss,
 * confirm and cancel each do.
 */
@Composable
fun ConfirmDeleteRecordDialog(onDismiss: () -> Unit, onConfirm: () -> Unit, onCancel: () -> Unit){

    HearmoonDialog(dismiss = onDismiss, action = onConfirm, neutral = onCancel, message = stringResource(R.string.delete_record), actionText = stringResource(R.string.yes), neutralText = stringResource(R.string.no))
}
@Composable
fun RecorderScreen(recorderViewModel: RecorderViewModel, navController: NavController){

    val context = LocalContext.current

    val records = recorderViewModel.recordsFlow.collectAsState()

    val scaffoldState = rememberScaffoldState()

    val scope = rememberCoroutineScope()

    val snackbarVisibleState = remember {
        mutableStateOf(false)
    }

    val confirmDeleteState = remember{ mutableStateOf(false)}
    val snackbarMsg = remember { mutableStateOf("") }
    // Resolved here during composition because stringResource is composable and cannot be called
    // from the permission or click callbacks below.
    val recordingFailedString = stringResource(R.string.recording_to_file_failed)
    val lackOfSpaceString = stringResource(R.string.lack_of_space)

    // toggleRecording() result: -2 means the recording file failed, -1 means not enough space
    val requestPerm = rememberPermissionRequester(
        Manifest.permission.RECORD_AUDIO,
        {
            // Handled the same way as the already-granted path further down: each of the two
            // failure constants sets its message and shows the snackbar, and any other result
            // navigates to the recording-process screen.
            when(recorderViewModel.toggleRecording()){
                RecorderViewModel.INITIALIZATION_FAILED -> {
                    snackbarMsg.value = recordingFailedString
                    snackbarVisibleState.value = true
                }
                RecorderViewModel.INITIALIZATION_NO_STORAGE -> {
                    snackbarMsg.value = lackOfSpaceString
                    snackbarVisibleState.value = true
                }
                else -> {navController.navigate(Screen.RecordingProcess.route)}
            }
        },
        {}
    )
    Scaffold(
        scaffoldState = scaffoldState,
        backgroundColor = Color.Transparent
    ) {
        // A record click stops engine processing before playback begins, then opens the player
        // screen.
        RecorderContent(
            records = records.value,
            onRecordItemClick = { record ->
                recorderViewModel.engine.stopProcessing()
                recorderViewModel.player.play( record)
                navController.navigate(Screen.Player.route)
            },
            onStartRecordClick = {
                if(recorderViewModel.recorderStateFlow.value == RecordingState.IDLE){
                    // The lambda that calls requestPerm asks for the permission, so in that case
                    // toggling happens only in the requester's own callback above.
                    AppUtils.runIfPermissionGranted(context = context, permission = Manifest.permission.RECORD_AUDIO,
                        {
                            requestPerm()
                        },
                        {
                            when(recorderViewModel.toggleRecording()){
                                RecorderViewModel.INITIALIZATION_FAILED -> {
                                    snackbarMsg.value = recordingFailedString
                                    snackbarVisibleState.value = true
                                }
                                RecorderViewModel.INITIALIZATION_NO_STORAGE -> {
                                    snackbarMsg.value = lackOfSpaceString
                                    snackbarVisibleState.value = true
                                }
                                else -> {navController.navigate(Screen.RecordingProcess.route)}
                            }
                        }
                    )
                }else{
                    // Any non-idle recorder state skips toggleRecording and just reopens the
                    // recording-process screen.
                    navController.navigate(Screen.RecordingProcess.route)
                }
            },
            onDeleteRecord = { record ->
                recorderViewModel.recordToDelete.value = record
                confirmDeleteState.value = true
            },
            onToolbarCloseClick = PopBackStackAction(navController)
        )
    }
    if(snackbarVisibleState.value){
        val okMsg = stringResource(R.string.ok)
        // Keyed on the flag, so the effect runs once per true value; showSnackbar suspends until
        // the snackbar is dismissed or its action is pressed, then resetting the flag removes this
        // block so the next failure can show again.
        LaunchedEffect(key1 = snackbarVisibleState.value) {
            scope.launch {
                scaffoldState.snackbarHostState.showSnackbar(message = snackbarMsg.value, actionLabel = okMsg)
                snackbarVisibleState.value = false
            }
        }
    }
    // Deletion is two steps: onDeleteRecord stores the record in the view model, and only
    // onConfirm here deletes it; dismiss and cancel just hide the dialog.
    if(confirmDeleteState.value){
        ConfirmDeleteRecordDialog(
            onDismiss = { confirmDeleteState.value = false },
            onConfirm = {
                confirmDeleteState.value = false
                recorderViewModel.recordToDelete.value?.let { record ->
                    recorderViewModel.viewModelScope.launch(Dispatchers.IO) {
                        /**
                         * Runs on viewModelScope with Dispatchers.IO, so the delete stays off the
                         * main thread and is not cancelled when the dialog leaves composition; a
                         * null recordToDelete deletes nothing.
                         */
                        recorderViewModel.recordsRepository.delete(record)
                    }
                }
            },
            onCancel = { confirmDeleteState.value = false }
        )
    }

}
