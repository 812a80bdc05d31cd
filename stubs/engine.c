/*
 * Stand-in for the game engine, the native library libcgt that the app loads.
 * The real engine runs the game; this one only keeps in memory what the app's
 * Java code hands it (settings, touch layout, pad, look and gyro input, the
 * started image) and writes it out as a report. It draws nothing.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define COUNT 31
#define UNITS 15

static const int setting_defaults[COUNT] = {
    [0] = 100,  /* RESOLUTION */
    [10] = 1,   /* VSYNC */
    [11] = 60,  /* FPS_CAP */
    [14] = 100, /* TOUCH_SENSITIVITY */
    [16] = 80,  /* OPACITY */
    [18] = 100, /* MOUSE_SENSITIVITY */
    [20] = 100, /* VOLUME */
    [21] = 1920, /* OUT_W */
    [22] = 1080, /* OUT_H */
    [27] = 100, /* GYRO_SENSITIVITY */
};

/* x, y (fractions of the view) and scale of each unit, in TouchControls' order. */
static const float layout_default[UNITS * 3] = {
    0.17f, 0.62f, 1, /* STICK */
    0.84f, 0.78f, 1, /* A */
    0.94f, 0.58f, 1, /* B */
    0.74f, 0.58f, 1, /* X */
    0.84f, 0.38f, 1, /* Y */
    0.34f, 0.80f, 1, /* DPAD */
    0.60f, 0.09f, 1, /* START */
    0.40f, 0.09f, 1, /* BACK */
    0.07f, 0.14f, 1, /* LT */
    0.93f, 0.14f, 1, /* RT */
    0.07f, 0.40f, 1, /* L3 */
    0.64f, 0.82f, 1, /* R3 */
    0.50f, 0.09f, 1, /* GEAR */
    0.70f, 0.22f, 1, /* WHITE */
    0.60f, 0.36f, 1, /* BLACK */
};

static int settings[COUNT], settings_saved[COUNT];
static float layout[UNITS * 3], layout_saved[UNITS * 3];
static int pad_buttons, pad_analog;
static float pad_x, pad_y, look_x, look_y, gyro_yaw, gyro_pitch;
static char image[4096];

JNIEXPORT jintArray JNICALL Java_com_dalbenex_cgt_CGTActivity_nativeSettings(JNIEnv *env, jclass cls) {
    jintArray out = (*env)->NewIntArray(env, COUNT);
    (*env)->SetIntArrayRegion(env, out, 0, COUNT, settings);
    return out;
}

JNIEXPORT void JNICALL Java_com_dalbenex_cgt_CGTActivity_nativeSettingsSet(JNIEnv *env, jclass cls,
        jint key, jint value, jboolean persist) {
    if (key < 0 || key >= COUNT) return;
    settings[key] = value;
    if (persist) settings_saved[key] = value;
}

JNIEXPORT void JNICALL Java_com_dalbenex_cgt_CGTActivity_nativeSettingsDefaults(JNIEnv *env, jclass cls) {
    memcpy(settings, setting_defaults, sizeof settings);
    memcpy(settings_saved, setting_defaults, sizeof settings);
}

JNIEXPORT void JNICALL Java_com_dalbenex_cgt_CGTActivity_nativeStart(JNIEnv *env, jclass cls, jstring path) {
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(image, sizeof image, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, path, chars);
}

JNIEXPORT jstring JNICALL Java_com_dalbenex_cgt_CGTActivity_nativeSaveReport(JNIEnv *env, jclass cls) {
    if (!image[0]) return NULL;
    /* The report goes beside the image. */
    char path[sizeof image + 16];
    strcpy(path, image);
    char *slash = strrchr(path, '/');
    strcpy(slash ? slash + 1 : path, "report.txt");
    FILE *f = fopen(path, "w");
    if (!f) return NULL;
    fprintf(f, "image %s\n", image);
    for (int i = 0; i < COUNT; i++)
        fprintf(f, "setting %d %d %d\n", i, settings[i], settings_saved[i]);
    for (int i = 0; i < UNITS; i++) {
        const float *l = layout + i * 3, *s = layout_saved + i * 3;
        fprintf(f, "control %d %g %g %g %g %g %g\n", i, l[0], l[1], l[2], s[0], s[1], s[2]);
    }
    fprintf(f, "pad %d %d %g %g\n", pad_buttons, pad_analog, pad_x, pad_y);
    fprintf(f, "look %g %g\n", look_x, look_y);
    fprintf(f, "gyro %g %g\n", gyro_yaw, gyro_pitch);
    if (fclose(f) != 0) return NULL;
    return (*env)->NewStringUTF(env, path);
}

JNIEXPORT jfloatArray JNICALL Java_com_dalbenex_cgt_TouchControls_nativeControls(JNIEnv *env, jclass cls) {
    jfloatArray out = (*env)->NewFloatArray(env, UNITS * 3);
    (*env)->SetFloatArrayRegion(env, out, 0, UNITS * 3, layout);
    return out;
}

JNIEXPORT void JNICALL Java_com_dalbenex_cgt_TouchControls_nativeControlSet(JNIEnv *env, jclass cls,
        jint unit, jfloat x, jfloat y, jfloat scale, jboolean persist) {
    if (unit < 0 || unit >= UNITS) return;
    float *l = layout + unit * 3;
    l[0] = x;
    l[1] = y;
    l[2] = scale;
    if (persist) memcpy(layout_saved + unit * 3, l, 3 * sizeof *l);
}

JNIEXPORT void JNICALL Java_com_dalbenex_cgt_TouchControls_nativeControlsReset(JNIEnv *env, jclass cls) {
    memcpy(layout, layout_default, sizeof layout);
    memcpy(layout_saved, layout_default, sizeof layout);
}

JNIEXPORT void JNICALL Java_com_dalbenex_cgt_TouchControls_nativeTouchPad(JNIEnv *env, jclass cls,
        jint buttons, jint analog, jfloat x, jfloat y) {
    pad_buttons = buttons;
    pad_analog = analog;
    pad_x = x;
    pad_y = y;
}

JNIEXPORT void JNICALL Java_com_dalbenex_cgt_TouchControls_nativeTouchLook(JNIEnv *env, jclass cls,
        jfloat dx, jfloat dy) {
    look_x += dx;
    look_y += dy;
}

JNIEXPORT void JNICALL Java_com_dalbenex_cgt_GyroControls_nativeGyroLook(JNIEnv *env, jclass cls,
        jfloat yaw, jfloat pitch) {
    gyro_yaw += yaw;
    gyro_pitch += pitch;
}

/* Settings and layout start at their defaults. */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    Java_com_dalbenex_cgt_CGTActivity_nativeSettingsDefaults(NULL, NULL);
    Java_com_dalbenex_cgt_TouchControls_nativeControlsReset(NULL, NULL);
    return JNI_VERSION_1_6;
}
