/*
 * Stand-in for the native library animate2d, the editor on the WiEngine engine (not rebuilt here).
 * Each native method of Animate2DLite and NativeCurrencyModel writes one line naming the call and
 * its arguments to standard output, flushed.
 */
#include <jni.h>
#include <stdio.h>

#define MODEL(name) Java_com_solterel_animate2d_NativeCurrencyModel_##name

/* The string's characters, copied into buffer, or "null". */
static const char *text(JNIEnv *env, jstring string, char *buffer, size_t size)
{
    if (string == NULL) return "null";
    const char *chars = (*env)->GetStringUTFChars(env, string, NULL);
    snprintf(buffer, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, string, chars);
    return buffer;
}

static void say_text(JNIEnv *env, const char *call, jstring string)
{
    char buffer[1024];
    printf("%s %s\n", call, text(env, string, buffer, sizeof buffer));
    fflush(stdout);
}

static void say_text_int(JNIEnv *env, const char *call, jstring string, jint number)
{
    char buffer[1024];
    printf("%s %s %d\n", call, text(env, string, buffer, sizeof buffer), (int) number);
    fflush(stdout);
}

static void say_int(const char *call, jint number)
{
    printf("%s %d\n", call, (int) number);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_solterel_animate2dlite_Animate2DLite_nativeStart(JNIEnv *env, jobject self,
        jint lite, jstring collection, jstring animation, jobject currency, jstring storage)
{
    char c[1024], a[1024], s[1024];
    printf("nativeStart %d %s %s %s %s\n", (int) lite, text(env, collection, c, sizeof c),
           text(env, animation, a, sizeof a), currency ? "currency" : "null", text(env, storage, s, sizeof s));
    fflush(stdout);
}

JNIEXPORT void JNICALL MODEL(getUpdatePoints)(JNIEnv *env, jobject self, jstring currencyName, jint balance)
{
    say_text_int(env, "getUpdatePoints", currencyName, balance);
}

JNIEXPORT void JNICALL MODEL(getUpdatePointsFailed)(JNIEnv *env, jobject self, jstring message)
{
    say_text(env, "getUpdatePointsFailed", message);
}

JNIEXPORT void JNICALL MODEL(getAwardPointsResponse)(JNIEnv *env, jobject self, jstring currencyName, jint amount)
{
    say_text_int(env, "getAwardPointsResponse", currencyName, amount);
}

JNIEXPORT void JNICALL MODEL(getAwardPointsResponseFailed)(JNIEnv *env, jobject self, jstring message)
{
    say_text(env, "getAwardPointsResponseFailed", message);
}

JNIEXPORT void JNICALL MODEL(getDailyRewardAdResponse)(JNIEnv *env, jobject self)
{
    printf("getDailyRewardAdResponse\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL MODEL(getDailyRewardAdResponseFailed)(JNIEnv *env, jobject self, jint error)
{
    say_int("getDailyRewardAdResponseFailed", error);
}

JNIEXPORT void JNICALL MODEL(getSpendPointsResponse)(JNIEnv *env, jobject self, jstring currencyName, jint balance)
{
    say_text_int(env, "getSpendPointsResponse", currencyName, balance);
}

JNIEXPORT void JNICALL MODEL(getSpendPointsResponseFailed)(JNIEnv *env, jobject self, jstring message)
{
    say_text(env, "getSpendPointsResponseFailed", message);
}

JNIEXPORT void JNICALL MODEL(getDisplayAdResponseFailed)(JNIEnv *env, jobject self, jstring message)
{
    say_text(env, "getDisplayAdResponseFailed", message);
}

JNIEXPORT void JNICALL MODEL(earnedPoints)(JNIEnv *env, jobject self, jint amount)
{
    say_int("earnedPoints", amount);
}
