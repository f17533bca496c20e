/*
 * Stand-in for the app's native library image-processor (no source in the repository), built for
 * this machine by build/android-res.sh and loaded by com.cyroren.colour.utils.ImageProcessor's
 * System.loadLibrary("image-processor").
 *
 * The external functions take and return android.graphics.Bitmap. A JVM has no Android bitmap
 * JNI (AndroidBitmap_lockPixels), so the pixels are read and written through the Bitmap's own
 * Java methods (getWidth, getHeight, getPixels, getConfig, Bitmap.createBitmap(int[], ...)) and
 * the work is done here in C on that ARGB int array:
 *   convertToGray: grey = 0.213 R + 0.715 G + 0.072 B (the weights of ColorMatrix.setSaturation(0),
 *                  which the app's other grey conversions use), alpha kept;
 *   quantize:      median-cut palette of at most maxColors colours over the visible pixels, each
 *                  pixel replaced by its nearest palette colour, alpha kept.
 * Both return a new bitmap of the same size and config; the argument is only read.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    jint width;
    jint height;
    jintArray array;
    jint *pixels;
} Pixels;

/* Reads the bitmap's ARGB pixels into a new Java int array (pinned into p->pixels). */
static int read_pixels(JNIEnv *env, jobject bitmap, Pixels *p) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID getWidth = (*env)->GetMethodID(env, cls, "getWidth", "()I");
    jmethodID getHeight = (*env)->GetMethodID(env, cls, "getHeight", "()I");
    jmethodID getPixels = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
    p->width = (*env)->CallIntMethod(env, bitmap, getWidth);
    p->height = (*env)->CallIntMethod(env, bitmap, getHeight);
    if ((*env)->ExceptionCheck(env)) return 0;
    p->array = (*env)->NewIntArray(env, p->width * p->height);
    if (p->array == NULL) return 0;
    (*env)->CallVoidMethod(env, bitmap, getPixels, p->array, 0, p->width, 0, 0, p->width, p->height);
    if ((*env)->ExceptionCheck(env)) return 0;
    p->pixels = (*env)->GetIntArrayElements(env, p->array, NULL);
    return p->pixels != NULL;
}

/* Releases the pixels back into the Java array and builds a new bitmap from it. */
static jobject create_bitmap(JNIEnv *env, jobject source, Pixels *p) {
    (*env)->ReleaseIntArrayElements(env, p->array, p->pixels, 0);
    p->pixels = NULL;
    jclass cls = (*env)->GetObjectClass(env, source);
    jmethodID getConfig = (*env)->GetMethodID(env, cls, "getConfig", "()Landroid/graphics/Bitmap$Config;");
    jobject config = (*env)->CallObjectMethod(env, source, getConfig);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jmethodID create = (*env)->GetStaticMethodID(env, cls, "createBitmap",
            "([IIILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
    return (*env)->CallStaticObjectMethod(env, cls, create, p->array, p->width, p->height, config);
}

static int clamp255(float v) {
    if (v <= 0.0f) return 0;
    if (v >= 255.0f) return 255;
    return (int) (v + 0.5f);
}

JNIEXPORT jobject JNICALL
Java_com_cyroren_colour_utils_ImageProcessor_convertToGray(JNIEnv *env, jobject thiz, jobject bitmap) {
    Pixels p;
    memset(&p, 0, sizeof(p));
    if (!read_pixels(env, bitmap, &p)) return NULL;
    jint n = p.width * p.height;
    for (jint i = 0; i < n; i++) {
        unsigned int c = (unsigned int) p.pixels[i];
        unsigned int a = c >> 24;
        float r = (float) ((c >> 16) & 0xFF), g = (float) ((c >> 8) & 0xFF), b = (float) (c & 0xFF);
        unsigned int y = (unsigned int) clamp255(0.213f * r + 0.715f * g + 0.072f * b);
        p.pixels[i] = (jint) ((a << 24) | (y << 16) | (y << 8) | y);
    }
    return create_bitmap(env, bitmap, &p);
}

/* One median-cut box: the range [start, end) of the colour array. */
typedef struct {
    int start;
    int end;
} Box;

static int sort_channel;

static int compare_channel(const void *x, const void *y) {
    int shift = 16 - 8 * sort_channel;
    int a = (int) ((*(const unsigned int *) x >> shift) & 0xFF);
    int b = (int) ((*(const unsigned int *) y >> shift) & 0xFF);
    return a - b;
}

/* The channel (0 red, 1 green, 2 blue) with the widest range in the box, and that range. */
static int widest_channel(const unsigned int *colors, Box box, int *range) {
    int lo[3] = {255, 255, 255}, hi[3] = {0, 0, 0};
    for (int i = box.start; i < box.end; i++) {
        for (int ch = 0; ch < 3; ch++) {
            int v = (int) ((colors[i] >> (16 - 8 * ch)) & 0xFF);
            if (v < lo[ch]) lo[ch] = v;
            if (v > hi[ch]) hi[ch] = v;
        }
    }
    int best = 0;
    for (int ch = 1; ch < 3; ch++) {
        if (hi[ch] - lo[ch] > hi[best] - lo[best]) best = ch;
    }
    *range = hi[best] - lo[best];
    return best;
}

JNIEXPORT jobject JNICALL
Java_com_cyroren_colour_utils_ImageProcessor_quantize(JNIEnv *env, jobject thiz, jobject bitmap, jint maxColors) {
    Pixels p;
    memset(&p, 0, sizeof(p));
    if (!read_pixels(env, bitmap, &p)) return NULL;
    jint n = p.width * p.height;
    if (maxColors < 1) maxColors = 1;

    /* The visible pixels' RGB values are what the palette is built from. */
    unsigned int *colors = (unsigned int *) malloc(sizeof(unsigned int) * (size_t) (n > 0 ? n : 1));
    Box *boxes = (Box *) malloc(sizeof(Box) * (size_t) maxColors);
    unsigned int *palette = (unsigned int *) malloc(sizeof(unsigned int) * (size_t) maxColors);
    if (colors == NULL || boxes == NULL || palette == NULL) {
        free(colors);
        free(boxes);
        free(palette);
        return create_bitmap(env, bitmap, &p);
    }
    int count = 0;
    for (jint i = 0; i < n; i++) {
        unsigned int c = (unsigned int) p.pixels[i];
        if ((c >> 24) != 0) colors[count++] = c & 0xFFFFFF;
    }

    int boxCount = 0;
    if (count > 0) {
        boxes[0].start = 0;
        boxes[0].end = count;
        boxCount = 1;
        /* Split the box with the widest channel range at its median until there are enough. */
        while (boxCount < maxColors) {
            int target = -1, targetChannel = 0, targetRange = 0;
            for (int b = 0; b < boxCount; b++) {
                if (boxes[b].end - boxes[b].start < 2) continue;
                int range;
                int ch = widest_channel(colors, boxes[b], &range);
                if (range > targetRange) {
                    target = b;
                    targetChannel = ch;
                    targetRange = range;
                }
            }
            if (target < 0) break;
            Box box = boxes[target];
            sort_channel = targetChannel;
            qsort(colors + box.start, (size_t) (box.end - box.start), sizeof(unsigned int), compare_channel);
            int mid = box.start + (box.end - box.start) / 2;
            /* Cut where the channel's value changes, nearest the median, so that no colour is
               split over two boxes (a picture with no more colours than asked keeps them all). */
            int lo = mid, hi = mid;
            while (lo > box.start && compare_channel(&colors[lo - 1], &colors[lo]) == 0) lo--;
            while (hi < box.end && compare_channel(&colors[hi - 1], &colors[hi]) == 0) hi++;
            mid = lo > box.start && (hi == box.end || mid - lo <= hi - mid) ? lo : hi;
            boxes[target].end = mid;
            boxes[boxCount].start = mid;
            boxes[boxCount].end = box.end;
            boxCount++;
        }
        for (int b = 0; b < boxCount; b++) {
            unsigned long r = 0, g = 0, bl = 0;
            int size = boxes[b].end - boxes[b].start;
            for (int i = boxes[b].start; i < boxes[b].end; i++) {
                r += (colors[i] >> 16) & 0xFF;
                g += (colors[i] >> 8) & 0xFF;
                bl += colors[i] & 0xFF;
            }
            palette[b] = (unsigned int) (((r / size) << 16) | ((g / size) << 8) | (bl / size));
        }
    }

    /* Each visible pixel takes its nearest palette colour. */
    for (jint i = 0; i < n && boxCount > 0; i++) {
        unsigned int c = (unsigned int) p.pixels[i];
        unsigned int a = c >> 24;
        if (a == 0) continue;
        int r = (int) ((c >> 16) & 0xFF), g = (int) ((c >> 8) & 0xFF), b = (int) (c & 0xFF);
        long best = -1;
        unsigned int chosen = 0;
        for (int k = 0; k < boxCount; k++) {
            int dr = r - (int) ((palette[k] >> 16) & 0xFF);
            int dg = g - (int) ((palette[k] >> 8) & 0xFF);
            int db = b - (int) (palette[k] & 0xFF);
            long d = (long) dr * dr + (long) dg * dg + (long) db * db;
            if (best < 0 || d < best) {
                best = d;
                chosen = palette[k];
            }
        }
        p.pixels[i] = (jint) ((a << 24) | chosen);
    }

    free(colors);
    free(boxes);
    free(palette);
    return create_bitmap(env, bitmap, &p);
}
