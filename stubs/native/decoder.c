/*
 * Stand-in for the native library "decoder" (the natives of
 * com.eltarix.puddingface.engine.Utility): converts a camera frame in NV21
 * (YUV420SP: the Y plane, then interleaved V/U samples for each 2x2 block)
 * to ARGB pixels or to gray values, filling and returning the given array.
 */
#include <jni.h>

static inline int clamp18(int v)
{
    return v < 0 ? 0 : (v > 262143 ? 262143 : v);
}

JNIEXPORT jintArray JNICALL Java_com_eltarix_puddingface_engine_Utility_YUV420SPtoRGB(JNIEnv *env, jclass cls,
        jbyteArray yuvArr, jintArray rgbArr, jint width, jint height)
{
    int frameSize = width * height;
    jbyte *yuv = (*env)->GetByteArrayElements(env, yuvArr, NULL);
    jint *rgb = (*env)->GetIntArrayElements(env, rgbArr, NULL);

    for (int j = 0; j < height; ++j) {
        int uvp = frameSize + (j >> 1) * width;
        int u = 0, v = 0;
        for (int i = 0; i < width; ++i) {
            int y = (0xff & yuv[j * width + i]) - 16;
            if (y < 0) y = 0;
            if ((i & 1) == 0) {
                v = (0xff & yuv[uvp++]) - 128;
                u = (0xff & yuv[uvp++]) - 128;
            }
            int y1192 = 1192 * y;
            int r = clamp18(y1192 + 1634 * v);
            int g = clamp18(y1192 - 833 * v - 400 * u);
            int b = clamp18(y1192 + 2066 * u);
            rgb[j * width + i] = (jint) (0xff000000u | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff));
        }
    }

    (*env)->ReleaseByteArrayElements(env, yuvArr, yuv, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, rgbArr, rgb, 0);
    return rgbArr;
}

/* the gray value of a pixel is its luma Y, 0..255 */
JNIEXPORT jintArray JNICALL Java_com_eltarix_puddingface_engine_Utility_YUV420SPtoGrayscale(JNIEnv *env, jclass cls,
        jbyteArray yuvArr, jintArray grayArr, jint width, jint height)
{
    int frameSize = width * height;
    jbyte *yuv = (*env)->GetByteArrayElements(env, yuvArr, NULL);
    jint *gray = (*env)->GetIntArrayElements(env, grayArr, NULL);

    for (int p = 0; p < frameSize; ++p)
        gray[p] = 0xff & yuv[p];

    (*env)->ReleaseByteArrayElements(env, yuvArr, yuv, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, grayArr, gray, 0);
    return grayArr;
}
