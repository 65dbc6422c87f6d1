/*
 * Stand-in for the app's native library "metronome-lib": the metronome audio engine behind
 * com.elrinix.metronome.audioengine.AudioEngineHelper and the tempo-sync (link) manager behind
 * com.elrinix.metronome.linkintegration.LinkHelper. It implements exactly the native methods those
 * two wrappers declare. There is no sound device and no network: the engine keeps its settings and
 * runs its beat clock from a monotonic clock, and the link manager keeps a local timeline (tempo,
 * beat, phase) with no peers.
 *
 * Beat clock: while the engine is started and playing, beat n falls at
 * base_time + (n - base_beat) * 60 / (bpm * multiplier) seconds; every tempo change re-bases the
 * clock so the beat count stays continuous. getBeatEvent reports each new beat once, as its
 * position in the measure (0-based), and -1 when no new beat has passed since the last call. With a
 * link manager set and enabled, the engine follows the link timeline instead (shifted by the
 * manual delay).
 *
 * Handles are pointers. Deleted engines and link managers are only marked deleted, never freed, so a
 * call racing with delete (the app polls beats from another thread) reads a stopped object.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <time.h>

static double now_seconds(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (double) ts.tv_sec + (double) ts.tv_nsec / 1e9;
}

/* ---------------------------------------------------------------------------------------------- */
/* Link manager                                                                                   */
/* ---------------------------------------------------------------------------------------------- */

typedef struct {
    pthread_mutex_t lock;
    int deleted;
    int enabled;
    int start_stop_sync;
    int playing;
    double tempo;       /* bpm */
    double base_time;   /* seconds on the monotonic clock */
    double base_beat;   /* beat at base_time */
    double play_time;   /* when playing last started */
} LinkManager;

static double link_beat_at(const LinkManager *l, double t) {
    return l->base_beat + (t - l->base_time) * l->tempo / 60.0;
}

static jlong link_create(double bpm) {
    LinkManager *l = calloc(1, sizeof(LinkManager));
    if (l == NULL) {
        return 0;
    }
    pthread_mutex_init(&l->lock, NULL);
    l->tempo = bpm > 0 ? bpm : 120.0;
    l->base_time = now_seconds();
    l->play_time = l->base_time;
    return (jlong) (intptr_t) l;
}

#define LINK(h) ((LinkManager *) (intptr_t) (h))

JNIEXPORT jlong JNICALL
Java_com_elrinix_metronome_linkintegration_LinkHelper_nativeCreateLinkManager(JNIEnv *env, jobject thiz) {
    return link_create(120.0);
}

JNIEXPORT jlong JNICALL
Java_com_elrinix_metronome_linkintegration_LinkHelper_nativeCreateLinkManagerWithBpm(JNIEnv *env, jobject thiz,
                                                                                      jdouble startingBpm) {
    return link_create(startingBpm);
}

JNIEXPORT void JNICALL
Java_com_elrinix_metronome_linkintegration_LinkHelper_nativeDeleteLinkManager(JNIEnv *env, jobject thiz, jlong h) {
    LinkManager *l = LINK(h);
    pthread_mutex_lock(&l->lock);
    l->deleted = 1;
    l->enabled = 0;
    l->playing = 0;
    pthread_mutex_unlock(&l->lock);
}

JNIEXPORT void JNICALL
Java_com_elrinix_metronome_linkintegration_LinkHelper_nativeEnable(JNIEnv *env, jobject thiz, jlong h,
                                                                    jboolean enable) {
    LinkManager *l = LINK(h);
    pthread_mutex_lock(&l->lock);
    l->enabled = !l->deleted && enable;
    pthread_mutex_unlock(&l->lock);
}

JNIEXPORT void JNICALL
Java_com_elrinix_metronome_linkintegration_LinkHelper_nativeEnableStartStopSync(JNIEnv *env, jobject thiz, jlong h,
                                                                                 jboolean enable) {
    LinkManager *l = LINK(h);
    pthread_mutex_lock(&l->lock);
    l->start_stop_sync = enable;
    pthread_mutex_unlock(&l->lock);
}

JNIEXPORT jboolean JNICALL
Java_com_elrinix_metronome_linkintegration_LinkHelper_nativeIsEnabled(JNIEnv *env, jobject thiz, jlong h) {
    LinkManager *l = LINK(h);
    pthread_mutex_lock(&l->lock);
    jboolean enabled = l->enabled ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&l->lock);
    return enabled;
}

JNIEXPORT jboolean JNICALL
Java_com_elrinix_metronome_linkintegration_LinkHelper_nativeIsPlaying(JNIEnv *env, jobject thiz, jlong h) {
    LinkManager *l = LINK(h);
    pthread_mutex_lock(&l->lock);
    jboolean playing = l->playing ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&l->lock);
    return playing;
}

JNIEXPORT jboolean JNICALL
Java_com_elrinix_metronome_linkintegration_LinkHelper_nativeIsStartStopSyncEnabled(JNIEnv *env, jobject thiz,
                                                                                    jlong h) {
    LinkManager *l = LINK(h);
    pthread_mutex_lock(&l->lock);
    jboolean sync = l->start_stop_sync ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&l->lock);
    return sync;
}

/* No network session, so no other app ever joins. */
JNIEXPORT jlong JNICALL
Java_com_elrinix_metronome_linkintegration_LinkHelper_nativeNumPeers(JNIEnv *env, jobject thiz, jlong h) {
    return 0;
}

/* atTime is in microseconds on the same monotonic clock, as link clocks count. */
JNIEXPORT jdouble JNICALL
Java_com_elrinix_metronome_linkintegration_LinkHelper_nativeBeat(JNIEnv *env, jobject thiz, jlong h,
                                                                  jdouble atTime) {
    LinkManager *l = LINK(h);
    pthread_mutex_lock(&l->lock);
    double beat = link_beat_at(l, atTime / 1e6);
    pthread_mutex_unlock(&l->lock);
    return beat;
}

/*
 * LinkHelper.phase(quantum) passes the quantum (beats per bar) here, so the second argument is
 * taken as the quantum: the phase of the current beat within it, in [0, quantum).
 */
JNIEXPORT jdouble JNICALL
Java_com_elrinix_metronome_linkintegration_LinkHelper_nativePhase(JNIEnv *env, jobject thiz, jlong h,
                                                                   jdouble quantum) {
    LinkManager *l = LINK(h);
    if (quantum <= 0) {
        return 0;
    }
    pthread_mutex_lock(&l->lock);
    double phase = fmod(link_beat_at(l, now_seconds()), quantum);
    pthread_mutex_unlock(&l->lock);
    return phase < 0 ? phase + quantum : phase;
}

/* Alone in the session, the request is granted: the beat at the last play start becomes beatNumber. */
JNIEXPORT void JNICALL
Java_com_elrinix_metronome_linkintegration_LinkHelper_nativeRequestBeatAtStartPlayingTime(JNIEnv *env, jobject thiz,
                                                                                           jlong h,
                                                                                           jdouble beatNumber,
                                                                                           jdouble quantum) {
    LinkManager *l = LINK(h);
    pthread_mutex_lock(&l->lock);
    l->base_beat = beatNumber;
    l->base_time = l->play_time;
    pthread_mutex_unlock(&l->lock);
}

JNIEXPORT void JNICALL
Java_com_elrinix_metronome_linkintegration_LinkHelper_nativeSetIsPlaying(JNIEnv *env, jobject thiz, jlong h,
                                                                          jboolean isPlaying) {
    LinkManager *l = LINK(h);
    pthread_mutex_lock(&l->lock);
    if (isPlaying && !l->playing) {
        l->play_time = now_seconds();
    }
    l->playing = isPlaying;
    pthread_mutex_unlock(&l->lock);
}

JNIEXPORT void JNICALL
Java_com_elrinix_metronome_linkintegration_LinkHelper_nativeSetTempo(JNIEnv *env, jobject thiz, jlong h,
                                                                      jdouble bpm) {
    LinkManager *l = LINK(h);
    if (bpm <= 0) {
        return;
    }
    pthread_mutex_lock(&l->lock);
    double now = now_seconds();
    l->base_beat = link_beat_at(l, now);
    l->base_time = now;
    l->tempo = bpm;
    pthread_mutex_unlock(&l->lock);
}

JNIEXPORT jdouble JNICALL
Java_com_elrinix_metronome_linkintegration_LinkHelper_nativeTempo(JNIEnv *env, jobject thiz, jlong h) {
    LinkManager *l = LINK(h);
    pthread_mutex_lock(&l->lock);
    double tempo = l->tempo;
    pthread_mutex_unlock(&l->lock);
    return tempo;
}

/* ---------------------------------------------------------------------------------------------- */
/* Audio engine                                                                                   */
/* ---------------------------------------------------------------------------------------------- */

typedef struct {
    pthread_mutex_t lock;
    int deleted;
    int started;
    int playing;
    float bpm;
    int multiplier;
    int beats_per_measure;
    int beat_note_type;
    int accent_downbeats;
    int play_sixteenths;
    float mixer_volume;
    float sixteenths_volume;
    int output_latency;
    int manual_delay_ms;
    int sample_rate;
    int frames_per_burst;
    int latency_detection_running;
    long sample_bytes[3];   /* sizes of the loaded samples: beat, accent, sixteenths */
    LinkManager *link;
    double base_time;       /* own clock: beat base_beat falls at base_time */
    double base_beat;
    long last_beat;         /* last beat reported by getBeatEvent */
    int following_link;     /* whether last_beat counts link beats */
} AudioEngine;

#define ENGINE(h) ((AudioEngine *) (intptr_t) (h))

/* Beats since play on the engine's own clock. */
static double own_beat_at(const AudioEngine *e, double t) {
    return e->base_beat + (t - e->base_time) * e->bpm * e->multiplier / 60.0;
}

/* The (delayed) link beat, when a link manager is set and enabled; returns 0 otherwise. */
static int link_beat(const AudioEngine *e, double t, double *beat) {
    if (e->link == NULL) {
        return 0;
    }
    pthread_mutex_lock(&e->link->lock);
    int enabled = e->link->enabled;
    if (enabled) {
        *beat = link_beat_at(e->link, t - e->manual_delay_ms / 1000.0) * e->multiplier;
    }
    pthread_mutex_unlock(&e->link->lock);
    return enabled;
}

/* Keeps the own clock's beat count continuous across a change of tempo or multiplier. */
static void engine_rebase(AudioEngine *e) {
    double now = now_seconds();
    if (e->playing) {
        e->base_beat = own_beat_at(e, now);
    }
    e->base_time = now;
}

/* On its own clock beat 0 sounds at once; following link, the next link beat comes first. */
static void engine_restart_beats(AudioEngine *e) {
    double beat;
    e->base_time = now_seconds();
    e->base_beat = 0;
    e->following_link = link_beat(e, e->base_time, &beat);
    e->last_beat = e->following_link ? (long) floor(beat) : -1;
}

JNIEXPORT jlong JNICALL
Java_com_elrinix_metronome_audioengine_AudioEngineHelper_nativeCreateAudioEngine(JNIEnv *env, jobject thiz) {
    AudioEngine *e = calloc(1, sizeof(AudioEngine));
    if (e == NULL) {
        return 0;
    }
    pthread_mutex_init(&e->lock, NULL);
    e->bpm = 120.0f;
    e->multiplier = 1;
    e->beats_per_measure = 4;
    e->beat_note_type = 4;
    e->accent_downbeats = 1;
    e->mixer_volume = 1.0f;
    e->sixteenths_volume = 1.0f;
    e->sample_rate = 48000;
    e->frames_per_burst = 192;
    e->base_time = now_seconds();
    e->last_beat = -1;
    return (jlong) (intptr_t) e;
}

JNIEXPORT void JNICALL
Java_com_elrinix_metronome_audioengine_AudioEngineHelper_nativeDeleteAudioEngine(JNIEnv *env, jobject thiz, jlong h) {
    AudioEngine *e = ENGINE(h);
    pthread_mutex_lock(&e->lock);
    e->deleted = 1;
    e->started = 0;
    e->playing = 0;
    e->link = NULL;
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT jint JNICALL
Java_com_elrinix_metronome_audioengine_AudioEngineHelper_nativeGetBeatEvent(JNIEnv *env, jobject thiz, jlong h) {
    AudioEngine *e = ENGINE(h);
    jint event = -1;
    pthread_mutex_lock(&e->lock);
    if (e->started && e->playing) {
        double now = now_seconds();
        double position;
        int following = link_beat(e, now, &position);
        if (following != e->following_link) {
            /* Link was switched on or off while playing: start counting on the new timeline. */
            engine_restart_beats(e);
        }
        if (!following) {
            position = own_beat_at(e, now);
        }
        long beat = (long) floor(position);
        if (beat > e->last_beat) {
            e->last_beat = beat;
            int bpm = e->beats_per_measure > 0 ? e->beats_per_measure : 1;
            event = (jint) (((beat % bpm) + bpm) % bpm);
        }
    }
    pthread_mutex_unlock(&e->lock);
    return event;
}

#define ENGINE_GETTER(type, name, field)                                                          \
    JNIEXPORT type JNICALL                                                                         \
    Java_com_elrinix_metronome_audioengine_AudioEngineHelper_##name(JNIEnv *env, jobject thiz, jlong h) { \
        AudioEngine *e = ENGINE(h);                                                                \
        pthread_mutex_lock(&e->lock);                                                              \
        type value = (type) (field);                                                               \
        pthread_mutex_unlock(&e->lock);                                                            \
        return value;                                                                              \
    }

ENGINE_GETTER(jint, nativeGetBeatNoteType, e->beat_note_type)
ENGINE_GETTER(jint, nativeGetBeatsPerMeasure, e->beats_per_measure)
ENGINE_GETTER(jfloat, nativeGetBeatsPerMinute, e->bpm)
ENGINE_GETTER(jint, nativeGetBeatsPerMinuteMultiplier, e->multiplier)
/* How long after a beat event the click is heard: the output latency, as no device adds more. */
ENGINE_GETTER(jint, nativeGetDelayMs, e->output_latency)
ENGINE_GETTER(jfloat, nativeGetMixerVolume, e->mixer_volume)
ENGINE_GETTER(jint, nativeGetOutputLatency, e->output_latency)
ENGINE_GETTER(jboolean, nativeIsAccentDownbeats, e->accent_downbeats ? JNI_TRUE : JNI_FALSE)
ENGINE_GETTER(jboolean, nativeIsLatencyDetectionRunning, e->latency_detection_running ? JNI_TRUE : JNI_FALSE)
ENGINE_GETTER(jboolean, nativeIsPlaySixteenths, e->play_sixteenths ? JNI_TRUE : JNI_FALSE)

/* The first beat of the measure is the accent, when downbeats are accented. */
JNIEXPORT jboolean JNICALL
Java_com_elrinix_metronome_audioengine_AudioEngineHelper_nativeIsAccentBeat(JNIEnv *env, jobject thiz, jlong h,
                                                                             jint position) {
    AudioEngine *e = ENGINE(h);
    pthread_mutex_lock(&e->lock);
    jboolean accent = e->accent_downbeats && position == 0 ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&e->lock);
    return accent;
}

/* The engine measures its own latency; with no output device there is nothing between write and play. */
JNIEXPORT jboolean JNICALL
Java_com_elrinix_metronome_audioengine_AudioEngineHelper_nativeIsLatencyDetectionSupported(JNIEnv *env, jobject thiz,
                                                                                           jlong h) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_elrinix_metronome_audioengine_AudioEngineHelper_nativeRunLatencyDetection(JNIEnv *env, jobject thiz,
                                                                                    jlong h) {
    AudioEngine *e = ENGINE(h);
    pthread_mutex_lock(&e->lock);
    e->output_latency = 0;
    e->latency_detection_running = 0;
    pthread_mutex_unlock(&e->lock);
}

/* Reads a sample asset through the AssetManager and returns its size in bytes, or 0 if it is missing. */
static long read_asset_size(JNIEnv *env, jobject assetManager, jstring name) {
    if (assetManager == NULL || name == NULL) {
        return 0;
    }
    jclass amClass = (*env)->GetObjectClass(env, assetManager);
    jmethodID open = (*env)->GetMethodID(env, amClass, "open", "(Ljava/lang/String;)Ljava/io/InputStream;");
    jobject in = (*env)->CallObjectMethod(env, assetManager, open, name);
    if ((*env)->ExceptionCheck(env) || in == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    jclass inClass = (*env)->GetObjectClass(env, in);
    jmethodID read = (*env)->GetMethodID(env, inClass, "read", "([B)I");
    jmethodID close = (*env)->GetMethodID(env, inClass, "close", "()V");
    jbyteArray buffer = (*env)->NewByteArray(env, 8192);
    long total = 0;
    jint n;
    while ((n = (*env)->CallIntMethod(env, in, read, buffer)) > 0) {
        total += n;
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
    }
    (*env)->CallVoidMethod(env, in, close);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, buffer);
    (*env)->DeleteLocalRef(env, in);
    return total;
}

JNIEXPORT void JNICALL
Java_com_elrinix_metronome_audioengine_AudioEngineHelper_nativeLoadSamples(JNIEnv *env, jobject thiz, jlong h,
                                                                            jobject assetManager,
                                                                            jstring sampleFileName,
                                                                            jstring accentSampleFileName,
                                                                            jstring sixteenthsSampleFileName) {
    AudioEngine *e = ENGINE(h);
    long sizes[3];
    sizes[0] = read_asset_size(env, assetManager, sampleFileName);
    sizes[1] = read_asset_size(env, assetManager, accentSampleFileName);
    sizes[2] = read_asset_size(env, assetManager, sixteenthsSampleFileName);
    pthread_mutex_lock(&e->lock);
    for (int i = 0; i < 3; i++) {
        e->sample_bytes[i] = sizes[i];
    }
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT void JNICALL
Java_com_elrinix_metronome_audioengine_AudioEngineHelper_nativePause(JNIEnv *env, jobject thiz, jlong h) {
    AudioEngine *e = ENGINE(h);
    pthread_mutex_lock(&e->lock);
    e->playing = 0;
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT void JNICALL
Java_com_elrinix_metronome_audioengine_AudioEngineHelper_nativePlay(JNIEnv *env, jobject thiz, jlong h) {
    AudioEngine *e = ENGINE(h);
    pthread_mutex_lock(&e->lock);
    if (!e->deleted && !e->playing) {
        e->playing = 1;
        engine_restart_beats(e);
    }
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT void JNICALL
Java_com_elrinix_metronome_audioengine_AudioEngineHelper_nativeResetBeatState(JNIEnv *env, jobject thiz, jlong h) {
    AudioEngine *e = ENGINE(h);
    pthread_mutex_lock(&e->lock);
    engine_restart_beats(e);
    pthread_mutex_unlock(&e->lock);
}

#define ENGINE_SETTER(jtype, name, assign)                                                        \
    JNIEXPORT void JNICALL                                                                         \
    Java_com_elrinix_metronome_audioengine_AudioEngineHelper_##name(JNIEnv *env, jobject thiz, jlong h, jtype value) { \
        AudioEngine *e = ENGINE(h);                                                                \
        pthread_mutex_lock(&e->lock);                                                              \
        assign;                                                                                    \
        pthread_mutex_unlock(&e->lock);                                                            \
    }

ENGINE_SETTER(jboolean, nativeSetAccentDownbeats, e->accent_downbeats = value)
ENGINE_SETTER(jint, nativeSetBeatNoteType, e->beat_note_type = value)
ENGINE_SETTER(jint, nativeSetBeatsPerMeasure, e->beats_per_measure = value)
ENGINE_SETTER(jfloat, nativeSetBeatsPerMinute, if (value > 0) { engine_rebase(e); e->bpm = value; })
ENGINE_SETTER(jint, nativeSetBeatsPerMinuteMultiplier, if (value > 0) { engine_rebase(e); e->multiplier = value; })
ENGINE_SETTER(jint, nativeSetDefaultFramesPerBurst, e->frames_per_burst = value)
ENGINE_SETTER(jint, nativeSetDefaultSampleRate, e->sample_rate = value)
ENGINE_SETTER(jlong, nativeSetLinkManagerHandle, e->link = LINK(value))
ENGINE_SETTER(jint, nativeSetManualDelayMs, e->manual_delay_ms = value)
ENGINE_SETTER(jfloat, nativeSetMixerVolume, e->mixer_volume = value)
ENGINE_SETTER(jint, nativeSetOutputLatency, e->output_latency = value)
ENGINE_SETTER(jboolean, nativeSetPlaySixteenths, e->play_sixteenths = value)
ENGINE_SETTER(jfloat, nativeSetSixteenthsVolume, e->sixteenths_volume = value)

JNIEXPORT void JNICALL
Java_com_elrinix_metronome_audioengine_AudioEngineHelper_nativeStartAudioEngine(JNIEnv *env, jobject thiz, jlong h) {
    AudioEngine *e = ENGINE(h);
    pthread_mutex_lock(&e->lock);
    e->started = !e->deleted;
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT void JNICALL
Java_com_elrinix_metronome_audioengine_AudioEngineHelper_nativeStop(JNIEnv *env, jobject thiz, jlong h) {
    AudioEngine *e = ENGINE(h);
    pthread_mutex_lock(&e->lock);
    e->playing = 0;
    e->started = 0;
    pthread_mutex_unlock(&e->lock);
}
