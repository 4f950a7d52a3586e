/*
 * Drives a native recorder through four state objects that each implement the same recorder
 * interface; every public call goes to whichever object is current, and transitionTo swaps it,
 * publishes the new state on a StateFlow and starts or stops the app's foreground service.
 * Starting from idle schedules a timer task that feeds the listener progress and amplitude samples
 * on the timer's own thread. Saving pauses the native recorder, packs all its amplitudes into
 * bytes and hands the record to the repository, and only onRecordSaved or onSaveFailed return the
 * controller to idle. The current record, listener and tick task are controller fields shared by
 * every state object and by the timer task.
 */
package recorder

import android.content.Intent
import com.algorithm.App
import com.algorithm.hearmoon.domain.recorder.model.MicRecord
import com.algorithm.hearmoon.service.HearmoonService
import com.evnovio.petralex.INdkRecorder
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.MutableStateFlow
import recording.Recorder.RecordingState
import app.repository.RecordRepository

/**
 * Recorder that hands every call to the object of its current recording state.
 */
class RecorderController(recorder: INdkRecorder, recordsRepository: RecordRepository) : recording.Recorder {
    companion object {
        /**
         * Lives in the companion, so all controller instances share one counter; it counts timer
         * runs up to 4 and resets on the sampling run.
         */
        var tickCount = 0

        // Negative amplitudes become -1, amplitudes that scale to zero become 1
        fun toAmplitudeByte(value: Float): Byte {
            if (value < 0.0f) {
                return -1
            }
            // Scales by 127 and truncates, e.g. 0.5 gives 63, while 0.005 gives 0 and so becomes
            // 1, so a sampled value is never 0, whereas AmplitudeSamplingTask reports 0 on the
            // runs that don't sample.
            val scaled = (value * 127).toInt().toByte()
            return if (scaled.toInt() == 0) 1.toByte() else scaled
        }
    }
    // Reports progress on every run and samples the native recorder on every fourth run
    inner class AmplitudeSamplingTask : java.util.TimerTask() {
        public override fun run(){
            tickCount++
            var amplitudeByte: Byte = 0
            // With the 25 ms period used when the task is scheduled, this branch runs on every
            // fourth run, about every 100 ms; the three runs between report an amplitude of 0.
            if (tickCount == 4) {
                tickCount = 0
                val tick = recorder.getCurrentTick()
                amplitudeByte = toAmplitudeByte(tick.getStick())
                // The record's length follows the native duration and is the value
                // RecordingToFileState.onTick compares against its limit.
                currentRecord?.length = tick.getDuration().toLong()
                // A pending silence forces the -1 marker; otherwise a negative sample is turned
                // into 1, so -1 reaches the listener only through this flag.
                if (pendingSilence) {
                    amplitudeByte = -1
                    pendingSilence = false
                } else if (amplitudeByte < 0) {
                    amplitudeByte = 1
                }
            }
            // onTick runs on every run, not only on sampling ones, so the length check repeats
            // every 25 ms against the length last sampled.
            currentState.onTick()
            // Reports a length of 0 when there is no current record.
            callback?.onSample(currentRecord?.length ?: 0L, amplitudeByte)
        }
    }
    private final val recorder: INdkRecorder
    private final val recordsRepository: RecordRepository
    /**
     * One timer serves all recordings; each start or resume schedules a fresh task on it, because
     * java.util.Timer rejects a TimerTask that was already scheduled or cancelled.
     */
    private final val timer: java.util.Timer = java.util.Timer()
    /**
     * Starts at IDLE and changes only in transitionTo.
     */
    private final val stateFlow: MutableStateFlow<recording.Recorder.RecordingState> = MutableStateFlow(recording.Recorder.RecordingState.IDLE)
    private final var callback: recording.Recorder.Listener? = null
    /**
     * Built here but not scheduled; only IdleState and PausedState schedule a task on the timer.
     */
    private final var tickTask: AmplitudeSamplingTask = AmplitudeSamplingTask()
    private final var currentRecord: com.algorithm.hearmoon.domain.recorder.model.MicRecord? = null
    /**
     * Filled once in init with one object per RecordingState; transitionTo looks states up here,
     * and a missing key would throw at its !!.
     */
    private final val statesByType: java.util.HashMap<recording.Recorder.RecordingState, RecorderState> = java.util.HashMap<recording.Recorder.RecordingState, RecorderState>()
    private final var pendingSilence: Boolean = false
    private final var currentState: RecorderState
    /**
     * The defaults make every action a no-op that returns false or an empty array, so a state
     * overrides only what it supports; the listener and state-flow methods are final because they
     * act on controller fields the same way in every state.
     */
    abstract inner class BaseRecorderState : RecorderState {
        public open override fun routeRecordToFile(): Boolean{
            return false
        }
        public override fun stopRecorder(): Boolean{
            return false
        }
        public override fun setTitle(withName: String){
        }
        public override fun getAmplitudes(): ByteArray{
            return ByteArray(0)
        }
        public override fun onTick(){
        }
        public override fun pauseRecorder(): Boolean{
            return false
        }
        public override fun saveRecord(){
        }
        public open override fun resumeRecorder(): Boolean{
            return false
        }
        /**
         * Keeps a single listener; attaching another replaces it.
         */
        public final override fun attachCallback(callback: recording.Recorder.Listener){
            this@RecorderController.callback = callback
        }
        public final override fun detachCallback(callback: recording.Recorder.Listener){
            // Clears only when the identical instance is passed.
            if (this@RecorderController.callback === callback) this@RecorderController.callback = null
        }
        public final override fun observeState(): StateFlow<recording.Recorder.RecordingState>{
            return stateFlow
        }
    }
    inner class RecordingToBufferState : BaseRecorderState() {
        public final override fun routeRecordToFile(): Boolean{
            if (recorder.routeRecordToFile()) {
                transitionTo(RecordingState.RECORDING_TO_FILE)
                return true
            }
            return false
        }
        public final override fun stopRecorder(): Boolean{
            recorder.stopRecorder()
            transitionTo(RecordingState.IDLE)
            cancelTick()
            callback?.onPaused()
            return true
        }
        public final override fun setTitle(withName: String){
            currentRecord?.title = withName
            // Renaming also saves, which ends the recording through finishRecord.
            saveRecord()
        }
        public final override fun getState(): recording.Recorder.RecordingState{
            return RecordingState.RECORDING_TO_BUFFER
        }
        public final override fun getAmplitudes(): ByteArray{
            // Converts the last 200 native amplitudes with toAmplitudeByte, one byte each.
            return amplitudesToBytes(recorder.getLastAmplitudes(200))
        }
        public final override fun saveRecord(){
            finishRecord()
        }
    }
    inner class IdleState : BaseRecorderState() {
        public final override fun routeRecordToFile(): Boolean{
            // A new record with a temp file path is created before starting, and it stays set even
            // if starting fails.
            currentRecord = MicRecord()
            val file = recordsRepository.tempFilePath()
            currentRecord?.path = file
            // && skips routing when the buffer fails to start; either failure stops the native
            // recorder and leaves the state IDLE.
            return if (recorder.startRecordToBuffer() && recorder.routeRecordToFile()) {
                tickTask = AmplitudeSamplingTask()
                // First run after 500 ms, then every 25 ms.
                timer.scheduleAtFixedRate(tickTask, 500, 25)
                transitionTo(RecordingState.RECORDING_TO_FILE)
                true
            } else {
                recorder.stopRecorder()
                false
            }
        }
        public final override fun getState(): recording.Recorder.RecordingState{
            return RecordingState.IDLE
        }
    }
    inner class PausedState : BaseRecorderState() {
        public final override fun resumeRecorder(): Boolean{
            return if (recorder.resumeRecorder()) {
                transitionTo(RecordingState.RECORDING_TO_FILE)
                // Cancels the old task before a new one replaces it in tickTask; cancelTick also
                // calls the listener's onPaused.
                cancelTick()
                tickTask = AmplitudeSamplingTask()
                timer.scheduleAtFixedRate(tickTask, 500, 25)
                true
            } else {
                false
            }
        }
        public final override fun stopRecorder(): Boolean{
            // No cancelTick here, because RecordingToFileState cancelled the task when it paused.
            recorder.stopRecorder()
            transitionTo(RecordingState.IDLE)
            return true
        }
        public final override fun setTitle(withName: String){
            currentRecord?.title = withName
            saveRecord()
        }
        public final override fun getState(): recording.Recorder.RecordingState{
            return RecordingState.PAUSED
        }
        public final override fun saveRecord(){
            finishRecord()
        }
        public final override fun getAmplitudes(): ByteArray{
            return amplitudesToBytes(recorder.getLastAmplitudes(200))
        }
    }
    inner class RecordingToFileState : BaseRecorderState() {
        public final override fun pauseRecorder(): Boolean{
            recorder.pauseRecorder()
            transitionTo(RecordingState.PAUSED)
            cancelTick()
            return true
        }
        public final override fun stopRecorder(): Boolean{
            recorder.stopRecorder()
            transitionTo(RecordingState.IDLE)
            cancelTick()
            return true
        }
        // Saves the record once its length reaches the limit
        public final override fun onTick(){
            // 90 × 60 × 1000 = 5,400,000; once the length reaches it the record is saved, and
            // finishRecord cancels the timer, so no later run repeats the save.
            if ((currentRecord?.length ?: 0L) >= 90L * 60 * 1000) {
                currentState.saveRecord()
            }
        }
        public final override fun setTitle(withName: String){
            currentRecord?.title = withName
            saveRecord()
        }
        public final override fun getState(): recording.Recorder.RecordingState{
            return RecordingState.RECORDING_TO_FILE
        }
        public final override fun getAmplitudes(): ByteArray{
            return amplitudesToBytes(recorder.getLastAmplitudes(200))
        }
        public final override fun saveRecord(){
            finishRecord()
        }
    }
    /**
     * States reuse the public recorder interface and add the timer hook and the save step that the
     * controller calls internally.
     */
    interface RecorderState : recording.Recorder {
        fun onTick()
        fun saveRecord()
    }
    init {
        this.recorder = recorder
        this.recordsRepository = recordsRepository
        // Each state object is built once here and reused on every transition, so per-recording
        // data lives in controller fields, not in the states.
        this.statesByType[RecordingState.IDLE] = IdleState()
        this.statesByType[RecordingState.RECORDING_TO_BUFFER] = RecordingToBufferState()
        this.statesByType[RecordingState.RECORDING_TO_FILE] = RecordingToFileState()
        this.statesByType[RecordingState.PAUSED] = PausedState()
        this.currentState = statesByType[RecordingState.IDLE]!!
    }
    /**
     * Every public method forwards to the current state, so e.g. pauseRecorder returns false in
     * every state but RECORDING_TO_FILE, and resumeRecorder returns false in every state but
     * PAUSED.
     */
    public final override fun observeState(): StateFlow<recording.Recorder.RecordingState>{
        return currentState.observeState()
    }
    public final override fun setTitle(withName: String){
        currentState.setTitle(withName)
    }
    public final override fun getAmplitudes(): ByteArray{
        return currentState.getAmplitudes()
    }
    public final override fun attachCallback(callback: recording.Recorder.Listener){
        currentState.attachCallback(callback)
    }
    public final override fun detachCallback(callback: recording.Recorder.Listener){
        currentState.detachCallback(callback)
    }
    public final override fun getState(): recording.Recorder.RecordingState{
        return currentState.getState()
    }
    public final override fun pauseRecorder(): Boolean{
        return currentState.pauseRecorder()
    }
    public final override fun resumeRecorder(): Boolean{
        return currentState.resumeRecorder()
    }
    public final override fun routeRecordToFile(): Boolean{
        return currentState.routeRecordToFile()
    }
    public final override fun stopRecorder(): Boolean{
        return currentState.stopRecorder()
    }
    private fun transitionTo(state: recording.Recorder.RecordingState){
        // currentState is swapped first; the service command and the stateFlow update follow in
        // each branch.
        currentState = statesByType[state]!!
        // IDLE and PAUSED map to 1, which broadcasts the stop action with command 4; the two
        // recording states map to 2, which starts HearmoonService in the foreground with command
        // 2.
        when (when (state) {
            RecordingState.IDLE -> 1
            RecordingState.RECORDING_TO_BUFFER -> 2
            RecordingState.RECORDING_TO_FILE -> 2
            RecordingState.PAUSED -> 1
        }) {
            1 -> {
                val action = "action_stop_app_service"
                val intent = Intent(action)
                intent.putExtra("service_key_command", 4)
                // setPackage limits the broadcast to receivers in this app's package.
                intent.setPackage(App.instance.packageName)
                App.instance.sendBroadcast(intent)
                stateFlow.value = state
            }
            2 -> {
                val context = App.instance
                val startIntent = Intent(context, HearmoonService::class.java)
                startIntent.putExtra("service_key_command", 2)
                context.startForegroundService(startIntent)
                stateFlow.value = state
            }
            else -> stateFlow.value = state
        }
    }
    /**
     * The output has the same length and order as the input.
     */
    private fun amplitudesToBytes(amps: FloatArray): kotlin.ByteArray{
        val bytes = ArrayList<Byte>(amps.size)
        for (amp in amps) {
            bytes.add(toAmplitudeByte(amp))
        }
        return bytes.toByteArray()
    }
    private fun cancelTick(){
        // TimerTask.cancel stops future runs but does not interrupt a run already in progress.
        tickTask.cancel()
        callback?.onPaused()
    }
    private fun finishRecord(){
        // The timer is stopped and the native recorder paused before amplitudes are read, so no
        // sampling runs while the record is packed.
        cancelTick()
        recorder.pauseRecorder()
        // Throws if the native recorder returns null.
        val amps1 = recorder.getAllAmplitudes()!!
        val bytes = ArrayList<Byte>(amps1.size)
        for (amp in amps1) {
            bytes.add(toAmplitudeByte(amp))
        }
        val amps = bytes.toByteArray()
        currentRecord?.amplitudes = amps
        recorder.saveRecord()
        val record = currentRecord
        // With no current record nothing is saved and the state does not change here.
        if (record != null) {
            callback?.onSaving()
            // The state stays as it was until onRecordSaved or onSaveFailed moves it to IDLE.
            recordsRepository.saveRecord(record, RecordCallback(this, record))
        }
    }
    /** The store kept the record: the recorder is idle again and the listener hears of it. */
    fun onRecordSaved(record: MicRecord){
        transitionTo(RecordingState.IDLE)
        callback?.onRecordFinished(record)
    }
    /** The store refused the record: the recorder is idle again and the listener hears of it. */
    fun onSaveFailed(){
        transitionTo(RecordingState.IDLE)
        callback?.onError()
    }
}
