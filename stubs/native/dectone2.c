/*
 * Stand-in for the app's native audio engine (libDECTONE2), which cannot be had: a plain JNI library
 * built by pom.xml for the machine that runs the build, found through java.library.path.
 *
 * It keeps the engine's state (configuration, streams, processing on/off and options, recognizer and
 * its buffer callback, record state) and computes what it returns from its input. While the
 * streams run, a thread takes 10 ms blocks of "microphone" input in real time: 16-bit PCM from the WAV
 * file named by the environment variable HEARMOON_MIC_WAV, or silence when it is unset or has ended.
 * Blocks are captured while recording to file and handed to the buffer callback while the recognizer
 * runs. A saved record is a 16-bit mono WAV file at the path given to nativeConfigureWith.
 * Processing makes interleaved stereo from mono input with the options' output gain and balance.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define JNI_NAME(name) Java_com_evnovio_petralex_Petralex2Bridge_##name

enum record_state { REC_IDLE, REC_BUFFER, REC_FILE, REC_PAUSED };

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static JavaVM *vm;

static int configured, streams_running, thread_stop, petralex_on, recognizer_on;
static int sample_rate = 44100, channel_count = 1, out_rate = 44100, out_channels = 2, input_device, output_device;
static char record_path[4096];
static pthread_t audio_thread;
/* Counts started streams: a stream thread ends once a newer one was started. */
static uintptr_t stream_generation;

/* options copied at nativeSetPetralexOptions */
static double opt_gain, opt_balance;
static int opt_lorranor, opt_lorranor_freq;

static jobject buffer_callback; /* global reference */

static enum record_state rec_state = REC_IDLE;
static int16_t *captured;
static size_t captured_len, captured_cap;
static float *amplitudes; /* one peak per 100 ms (ten blocks) of the record, in [0, 1] */
static size_t amp_len, amp_cap, amp_blocks;
static float amp_peak; /* peak of the blocks since the last value */
static float last_stick;
static double stream_seconds;

/* microphone input */
static int16_t *mic;
static size_t mic_len, mic_pos;

static void load_mic(void) {
    free(mic);
    mic = NULL;
    mic_len = mic_pos = 0;
    const char *path = getenv("HEARMOON_MIC_WAV");
    if (!path || !*path) return;
    FILE *f = fopen(path, "rb");
    if (!f) return;
    unsigned char head[12];
    int channels = 1, bits = 16;
    if (fread(head, 1, 12, f) == 12 && !memcmp(head, "RIFF", 4) && !memcmp(head + 8, "WAVE", 4)) {
        unsigned char chunk[8];
        while (fread(chunk, 1, 8, f) == 8) {
            uint32_t size = chunk[4] | chunk[5] << 8 | chunk[6] << 16 | (uint32_t) chunk[7] << 24;
            if (!memcmp(chunk, "fmt ", 4)) {
                unsigned char fmt[16];
                if (size < 16 || fread(fmt, 1, 16, f) != 16) break;
                channels = fmt[2] | fmt[3] << 8;
                bits = fmt[14] | fmt[15] << 8;
                fseek(f, size - 16 + (size & 1), SEEK_CUR);
            } else if (!memcmp(chunk, "data", 4)) {
                if (bits != 16 || channels < 1) break;
                size_t frames = size / (2 * channels);
                int16_t *data = malloc(size ? size : 1);
                size_t got = fread(data, 2 * channels, frames, f);
                mic = malloc((got ? got : 1) * sizeof(int16_t));
                for (size_t i = 0; i < got; i++) mic[i] = data[i * channels]; /* first channel */
                mic_len = got;
                free(data);
                break;
            } else {
                fseek(f, size + (size & 1), SEEK_CUR);
            }
        }
    }
    fclose(f);
}

static void append_samples(const int16_t *block, size_t n) {
    if (captured_len + n > captured_cap) {
        captured_cap = (captured_len + n) * 2;
        captured = realloc(captured, captured_cap * sizeof(int16_t));
    }
    memcpy(captured + captured_len, block, n * sizeof(int16_t));
    captured_len += n;
}

static void append_amplitude(float a) {
    if (a > amp_peak) amp_peak = a;
    if (++amp_blocks < 10) return;
    a = amp_peak;
    amp_peak = 0;
    amp_blocks = 0;
    if (amp_len == amp_cap) {
        amp_cap = amp_cap ? amp_cap * 2 : 1024;
        amplitudes = realloc(amplitudes, amp_cap * sizeof(float));
    }
    amplitudes[amp_len++] = a;
}

static void *audio_loop(void *generation) {
    JNIEnv *env = NULL;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    struct timespec next;
    clock_gettime(CLOCK_MONOTONIC, &next);
    for (;;) {
        pthread_mutex_lock(&lock);
        if (thread_stop || stream_generation != (uintptr_t) generation) {
            pthread_mutex_unlock(&lock);
            break;
        }
        size_t n = sample_rate / 100;
        int16_t block[4800];
        if (n > 4800) n = 4800;
        int peak = 0;
        for (size_t i = 0; i < n; i++) {
            block[i] = mic_pos < mic_len ? mic[mic_pos++] : 0;
            int v = block[i] < 0 ? -block[i] : block[i];
            if (v > peak) peak = v;
        }
        float amplitude = peak / 32768.0f;
        last_stick = amplitude;
        stream_seconds += (double) n / sample_rate;
        if (rec_state == REC_FILE) {
            append_samples(block, n);
            append_amplitude(amplitude);
        }
        jobject callback = recognizer_on && buffer_callback ? (*env)->NewLocalRef(env, buffer_callback) : NULL;
        pthread_mutex_unlock(&lock);

        if (callback) {
            jshortArray array = (*env)->NewShortArray(env, (jsize) n);
            (*env)->SetShortArrayRegion(env, array, 0, (jsize) n, block);
            jclass type = (*env)->GetObjectClass(env, callback);
            jmethodID method = (*env)->GetMethodID(env, type, "onBufferChanged", "(I[S)V");
            if (method) (*env)->CallVoidMethod(env, callback, method, (jint) n, array);
            if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
            (*env)->DeleteLocalRef(env, type);
            (*env)->DeleteLocalRef(env, array);
            (*env)->DeleteLocalRef(env, callback);
        }

        next.tv_nsec += 10 * 1000 * 1000;
        if (next.tv_nsec >= 1000000000L) {
            next.tv_nsec -= 1000000000L;
            next.tv_sec++;
        }
        clock_nanosleep(CLOCK_MONOTONIC, TIMER_ABSTIME, &next, NULL);
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

static void stop_thread(void) {
    pthread_mutex_lock(&lock);
    int running = streams_running;
    pthread_t thread = audio_thread;
    thread_stop = 1;
    streams_running = 0;
    pthread_mutex_unlock(&lock);
    if (running) pthread_join(thread, NULL);
}

static jboolean start_thread(void) {
    pthread_mutex_lock(&lock);
    if (streams_running) {
        pthread_mutex_unlock(&lock);
        return JNI_TRUE;
    }
    thread_stop = 0;
    streams_running = 1;
    load_mic();
    /* Under the lock, so that a stop joins the thread it stopped, and a thread that a stop ended
       while a start raced it does not run on beside the new one. */
    int failed = pthread_create(&audio_thread, NULL, audio_loop, (void *) ++stream_generation) != 0;
    if (failed) streams_running = 0;
    pthread_mutex_unlock(&lock);
    return failed ? JNI_FALSE : JNI_TRUE;
}

JNIEXPORT jint JNI_OnLoad(JavaVM *jvm, void *reserved) {
    (void) reserved;
    vm = jvm;
    return JNI_VERSION_1_6;
}

JNIEXPORT jboolean JNICALL JNI_NAME(nativeConfigureWith)(JNIEnv *env, jobject thiz, jint rate, jint channels,
        jint outputRate, jint outputChannels, jint inputSource, jstring root) {
    (void) thiz;
    pthread_mutex_lock(&lock);
    sample_rate = rate > 0 ? rate : 44100;
    channel_count = channels;
    out_rate = outputRate;
    out_channels = outputChannels;
    input_device = inputSource;
    record_path[0] = 0;
    if (root) {
        const char *path = (*env)->GetStringUTFChars(env, root, NULL);
        snprintf(record_path, sizeof record_path, "%s", path);
        (*env)->ReleaseStringUTFChars(env, root, path);
    }
    configured = 1;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL JNI_NAME(nativeStartStreams)(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    return configured ? start_thread() : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL JNI_NAME(nativeRestartStreams)(JNIEnv *env, jobject thiz, jint inputDevice, jint outputDevice) {
    (void) env; (void) thiz;
    if (!configured) return JNI_FALSE;
    stop_thread();
    input_device = inputDevice;
    output_device = outputDevice;
    return start_thread();
}

JNIEXPORT jboolean JNICALL JNI_NAME(nativeRelease)(JNIEnv *env, jobject thiz) {
    (void) thiz;
    stop_thread();
    pthread_mutex_lock(&lock);
    configured = petralex_on = recognizer_on = 0;
    rec_state = REC_IDLE;
    if (buffer_callback) (*env)->DeleteGlobalRef(env, buffer_callback);
    buffer_callback = NULL;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL JNI_NAME(nativeGetHandle)(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    return (jlong) (intptr_t) &lock;
}

JNIEXPORT void JNICALL JNI_NAME(nativeSetBufferCallback)(JNIEnv *env, jobject thiz, jlong handle, jobject callback) {
    (void) thiz; (void) handle;
    pthread_mutex_lock(&lock);
    if (buffer_callback) (*env)->DeleteGlobalRef(env, buffer_callback);
    buffer_callback = callback ? (*env)->NewGlobalRef(env, callback) : NULL;
    pthread_mutex_unlock(&lock);
}

static jboolean set_recognizer(int on) {
    pthread_mutex_lock(&lock);
    recognizer_on = on;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL JNI_NAME(nativeStartRecognizer)(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    return set_recognizer(1);
}

JNIEXPORT jboolean JNICALL JNI_NAME(nativeStopRecognizer)(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    return set_recognizer(0);
}

JNIEXPORT jboolean JNICALL JNI_NAME(nativeRecordToCircularBuffer)(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    pthread_mutex_lock(&lock);
    jboolean ok = streams_running ? JNI_TRUE : JNI_FALSE;
    if (ok) {
        rec_state = REC_BUFFER;
        captured_len = amp_len = amp_blocks = 0;
        amp_peak = 0;
    }
    pthread_mutex_unlock(&lock);
    return ok;
}

static jboolean move_record(enum record_state from, enum record_state to) {
    pthread_mutex_lock(&lock);
    jboolean ok = rec_state == from ? JNI_TRUE : JNI_FALSE;
    if (ok) rec_state = to;
    pthread_mutex_unlock(&lock);
    return ok;
}

JNIEXPORT jboolean JNICALL JNI_NAME(nativeRouteRecordToFile)(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    return move_record(REC_BUFFER, REC_FILE);
}

JNIEXPORT jboolean JNICALL JNI_NAME(nativePauseRecord)(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    return move_record(REC_FILE, REC_PAUSED);
}

JNIEXPORT jboolean JNICALL JNI_NAME(nativeResumeRecord)(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    return move_record(REC_PAUSED, REC_FILE);
}

JNIEXPORT jboolean JNICALL JNI_NAME(nativeStopRecord)(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    pthread_mutex_lock(&lock);
    jboolean ok = rec_state != REC_IDLE ? JNI_TRUE : JNI_FALSE;
    rec_state = REC_IDLE;
    pthread_mutex_unlock(&lock);
    return ok;
}

static void put_le(unsigned char *p, uint32_t v, int bytes) {
    for (int i = 0; i < bytes; i++) p[i] = (unsigned char) (v >> (8 * i));
}

JNIEXPORT jstring JNICALL JNI_NAME(nativeSaveRecord)(JNIEnv *env, jobject thiz) {
    (void) thiz;
    pthread_mutex_lock(&lock);
    rec_state = REC_IDLE;
    FILE *f = record_path[0] ? fopen(record_path, "wb") : NULL;
    if (!f) {
        pthread_mutex_unlock(&lock);
        return NULL;
    }
    uint32_t data = (uint32_t) (captured_len * 2);
    unsigned char head[44];
    memcpy(head, "RIFF", 4);
    put_le(head + 4, 36 + data, 4);
    memcpy(head + 8, "WAVEfmt ", 8);
    put_le(head + 16, 16, 4);
    put_le(head + 20, 1, 2);              /* PCM */
    put_le(head + 22, 1, 2);              /* mono */
    put_le(head + 24, (uint32_t) sample_rate, 4);
    put_le(head + 28, (uint32_t) sample_rate * 2, 4);
    put_le(head + 32, 2, 2);
    put_le(head + 34, 16, 2);
    memcpy(head + 36, "data", 4);
    put_le(head + 40, data, 4);
    fwrite(head, 1, sizeof head, f);
    fwrite(captured, 2, captured_len, f);
    fclose(f);
    jstring path = (*env)->NewStringUTF(env, record_path);
    pthread_mutex_unlock(&lock);
    return path;
}

JNIEXPORT jfloatArray JNICALL JNI_NAME(nativeLastAmplitudes)(JNIEnv *env, jobject thiz, jint count) {
    (void) thiz;
    if (count < 0) count = 0;
    jfloatArray result = (*env)->NewFloatArray(env, count);
    pthread_mutex_lock(&lock);
    size_t have = amp_len < (size_t) count ? amp_len : (size_t) count;
    float *values = malloc((count ? count : 1) * sizeof(float));
    for (jint i = 0; i < count - (jint) have; i++) values[i] = -1.0f; /* not recorded yet: silence */
    memcpy(values + (count - have), amplitudes + (amp_len - have), have * sizeof(float));
    pthread_mutex_unlock(&lock);
    (*env)->SetFloatArrayRegion(env, result, 0, count, values);
    free(values);
    return result;
}

JNIEXPORT jfloatArray JNICALL JNI_NAME(nativeAllAmplitudes)(JNIEnv *env, jobject thiz) {
    (void) thiz;
    pthread_mutex_lock(&lock);
    jfloatArray result = (*env)->NewFloatArray(env, (jsize) amp_len);
    (*env)->SetFloatArrayRegion(env, result, 0, (jsize) amp_len, amplitudes);
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jboolean JNICALL JNI_NAME(nativeUpdateTick)(JNIEnv *env, jobject thiz, jobject tick) {
    (void) thiz;
    pthread_mutex_lock(&lock);
    jint rate = sample_rate;
    jdouble timestamp = stream_seconds;
    jfloat stick = last_stick > 1.0f ? 1.0f : last_stick;
    jdouble duration = captured_len * 1000.0 / sample_rate; /* ms of captured sound */
    pthread_mutex_unlock(&lock);
    jclass type = (*env)->GetObjectClass(env, tick);
    jmethodID update = (*env)->GetMethodID(env, type, "update", "(IDFD)V");
    if (!update) return JNI_FALSE;
    (*env)->CallVoidMethod(env, tick, update, rate, timestamp, stick, duration);
    return (*env)->ExceptionCheck(env) ? JNI_FALSE : JNI_TRUE;
}

JNIEXPORT jboolean JNICALL JNI_NAME(nativeSetPetralexOn)(JNIEnv *env, jobject thiz, jboolean on) {
    (void) env; (void) thiz;
    pthread_mutex_lock(&lock);
    petralex_on = on ? 1 : 0;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL JNI_NAME(nativePetralexIsOn)(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    return (jboolean) petralex_on;
}

static double double_field(JNIEnv *env, jobject options, const char *name) {
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, options), name, "D");
    return id ? (*env)->GetDoubleField(env, options, id) : 0;
}

static int bool_field(JNIEnv *env, jobject options, const char *name) {
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, options), name, "Z");
    return id ? (*env)->GetBooleanField(env, options, id) : 0;
}

static int int_field(JNIEnv *env, jobject options, const char *name) {
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, options), name, "I");
    return id ? (*env)->GetIntField(env, options, id) : 0;
}

JNIEXPORT jboolean JNICALL JNI_NAME(nativeSetPetralexOptions)(JNIEnv *env, jobject thiz, jobject options) {
    (void) thiz;
    if (!options) return JNI_FALSE;
    double gain = double_field(env, options, "outputGain");
    double balance = double_field(env, options, "balance");
    int lorranor = bool_field(env, options, "lorranor");
    int frequency = int_field(env, options, "lorranorFrequency");
    pthread_mutex_lock(&lock);
    opt_gain = gain;
    opt_balance = balance;
    opt_lorranor = lorranor;
    opt_lorranor_freq = frequency;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL JNI_NAME(nativeIsLorranor)(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    return (jboolean) opt_lorranor;
}

JNIEXPORT jint JNICALL JNI_NAME(nativeGetLorranorFrequency)(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    return opt_lorranor_freq;
}

JNIEXPORT void JNICALL JNI_NAME(nativeProfileUpdated)(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
}

JNIEXPORT jboolean JNICALL JNI_NAME(nativeConfigureStandalonePetralex)(JNIEnv *env, jobject thiz, jint rate, jint channels) {
    (void) env; (void) thiz; (void) channels;
    pthread_mutex_lock(&lock);
    out_rate = rate;
    out_channels = 2;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

static jshort clip(double v) {
    return (jshort) (v > 32767 ? 32767 : v < -32768 ? -32768 : v);
}

/* n mono samples in, 2n interleaved stereo samples out: gain 1 + outputGain, panned by the balance. */
JNIEXPORT jshortArray JNICALL JNI_NAME(nativePetralexProcess)(JNIEnv *env, jobject thiz, jshortArray input, jobject options) {
    (void) thiz;
    if (!input) return NULL;
    double gain = options ? double_field(env, options, "outputGain") : opt_gain;
    double balance = options ? double_field(env, options, "balance") : opt_balance;
    double left = (1 + gain) * (balance > 0 ? 1 - balance : 1);
    double right = (1 + gain) * (balance < 0 ? 1 + balance : 1);
    jsize n = (*env)->GetArrayLength(env, input);
    jshort *in = (*env)->GetShortArrayElements(env, input, NULL);
    jshort *out = malloc((n ? n : 1) * 2 * sizeof(jshort));
    for (jsize i = 0; i < n; i++) {
        out[2 * i] = clip(in[i] * left);
        out[2 * i + 1] = clip(in[i] * right);
    }
    (*env)->ReleaseShortArrayElements(env, input, in, JNI_ABORT);
    jshortArray result = (*env)->NewShortArray(env, n * 2);
    (*env)->SetShortArrayRegion(env, result, 0, n * 2, out);
    free(out);
    return result;
}
