/*
 * Stand-in for the face engine's native library "pksnakt" (the natives of
 * com.eltarix.puddingface.engine.PK), an engine no served package provides.
 * Only the natives the app runs are here: E, P and FindFace.
 *
 * FindFace works on the gray values (0..255) it is given: every separate dark
 * region on a lighter background that is large enough counts as one face.
 * It answers "x_y_w_h" per face joined by '_', or "No Faces!" when there is
 * none. For face i it writes the region as a binary PGM graymap to
 * <app data>/face/3BQR74/face_feature<i>.bin, asking the running application
 * for <app data> (getFilesDir().getParent()) through JNI; when that fails it
 * answers "Produce lbp failed!".
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define NO_FACE "No Faces!"
#define NO_FEATURE "Produce lbp failed!"
/* least contrast between the darkest and the lightest gray to see anything */
#define MIN_CONTRAST 48

JNIEXPORT jboolean JNICALL Java_com_eltarix_puddingface_engine_PK_E(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_eltarix_puddingface_engine_PK_P(JNIEnv *env, jclass cls)
{
    return 0;
}

/* <app data>/face/3BQR74 of the running application, made when missing; 0 on success */
static int feature_dir(JNIEnv *env, char *out, size_t size)
{
    jclass at = (*env)->FindClass(env, "android/app/ActivityThread");
    if (at == NULL) goto fail;
    jmethodID cur = (*env)->GetStaticMethodID(env, at, "currentApplication", "()Landroid/app/Application;");
    if (cur == NULL) goto fail;
    jobject app = (*env)->CallStaticObjectMethod(env, at, cur);
    if ((*env)->ExceptionCheck(env) || app == NULL) goto fail;
    jclass appCls = (*env)->GetObjectClass(env, app);
    jmethodID getFilesDir = (*env)->GetMethodID(env, appCls, "getFilesDir", "()Ljava/io/File;");
    if (getFilesDir == NULL) goto fail;
    jobject files = (*env)->CallObjectMethod(env, app, getFilesDir);
    if ((*env)->ExceptionCheck(env) || files == NULL) goto fail;
    jclass fileCls = (*env)->GetObjectClass(env, files);
    jmethodID getParent = (*env)->GetMethodID(env, fileCls, "getParent", "()Ljava/lang/String;");
    if (getParent == NULL) goto fail;
    jstring parent = (jstring) (*env)->CallObjectMethod(env, files, getParent);
    if ((*env)->ExceptionCheck(env) || parent == NULL) goto fail;

    const char *p = (*env)->GetStringUTFChars(env, parent, NULL);
    snprintf(out, size, "%s/face", p);
    mkdir(out, 0700);
    snprintf(out, size, "%s/face/3BQR74", p);
    mkdir(out, 0700);
    (*env)->ReleaseStringUTFChars(env, parent, p);
    struct stat st;
    return (stat(out, &st) == 0 && S_ISDIR(st.st_mode)) ? 0 : -1;

fail:
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    return -1;
}

static int write_pgm(const char *path, const jint *gray, int w, int x, int y, int rw, int rh)
{
    FILE *f = fopen(path, "wb");
    if (f == NULL) return -1;
    fprintf(f, "P5\n%d %d\n255\n", rw, rh);
    for (int j = y; j < y + rh; ++j) {
        for (int i = x; i < x + rw; ++i) {
            int v = gray[j * w + i];
            fputc(v < 0 ? 0 : (v > 255 ? 255 : v), f);
        }
    }
    return fclose(f) == 0 ? 0 : -1;
}

JNIEXPORT jstring JNICALL Java_com_eltarix_puddingface_engine_PK_FindFace(JNIEnv *env, jclass cls,
        jintArray grayArr, jint w, jint h, jint index, jint state)
{
    if (grayArr == NULL || w <= 0 || h <= 0 || (*env)->GetArrayLength(env, grayArr) < w * h)
        return (*env)->NewStringUTF(env, NO_FACE);

    jint *gray = (*env)->GetIntArrayElements(env, grayArr, NULL);
    int n = w * h;
    int lo = 255, hi = 0;
    for (int i = 0; i < n; ++i) {
        if (gray[i] < lo) lo = gray[i];
        if (gray[i] > hi) hi = gray[i];
    }
    if (hi - lo < MIN_CONTRAST) {
        (*env)->ReleaseIntArrayElements(env, grayArr, gray, JNI_ABORT);
        return (*env)->NewStringUTF(env, NO_FACE);
    }
    int threshold = (lo + hi) / 2;
    /* a face is at least 1/16 of the shorter side each way */
    int minSide = (w < h ? w : h) / 16;
    if (minSide < 4) minSide = 4;

    unsigned char *seen = calloc(n, 1);
    int *stack = malloc(sizeof(int) * n);
    size_t cap = 256, len = 0;
    char *result = malloc(cap);
    result[0] = '\0';
    char dir[4096];
    int dirOk = -1, faces = 0, failed = 0;

    for (int start = 0; start < n && !failed; ++start) {
        if (seen[start] || gray[start] >= threshold) continue;
        /* flood fill one dark region, 4-connected, keeping its bounding box */
        int top = 0, minX = w, minY = h, maxX = -1, maxY = -1;
        stack[top++] = start;
        seen[start] = 1;
        while (top > 0) {
            int p = stack[--top];
            int px = p % w, py = p / w;
            if (px < minX) minX = px;
            if (px > maxX) maxX = px;
            if (py < minY) minY = py;
            if (py > maxY) maxY = py;
            int nb[4] = { px > 0 ? p - 1 : -1, px < w - 1 ? p + 1 : -1,
                          py > 0 ? p - w : -1, py < h - 1 ? p + w : -1 };
            for (int k = 0; k < 4; ++k) {
                int q = nb[k];
                if (q >= 0 && !seen[q] && gray[q] < threshold) {
                    seen[q] = 1;
                    stack[top++] = q;
                }
            }
        }
        int rw = maxX - minX + 1, rh = maxY - minY + 1;
        /* too small, or covering the whole picture (then it is the background) */
        if (rw < minSide || rh < minSide || (rw == w && rh == h)) continue;

        if (dirOk != 0) dirOk = feature_dir(env, dir, sizeof(dir));
        char path[4200];
        snprintf(path, sizeof(path), "%s/face_feature%d.bin", dir, faces);
        if (dirOk != 0 || write_pgm(path, gray, w, minX, minY, rw, rh) != 0) {
            failed = 1;
            break;
        }
        char item[64];
        int il = snprintf(item, sizeof(item), "%s%d_%d_%d_%d", faces ? "_" : "", minX, minY, rw, rh);
        if (len + il + 1 > cap) {
            cap = (len + il + 1) * 2;
            result = realloc(result, cap);
        }
        memcpy(result + len, item, il + 1);
        len += il;
        ++faces;
    }

    (*env)->ReleaseIntArrayElements(env, grayArr, gray, JNI_ABORT);
    jstring ret = (*env)->NewStringUTF(env, failed ? NO_FEATURE : (faces ? result : NO_FACE));
    free(seen);
    free(stack);
    free(result);
    return ret;
}
