/*
 * Stand-in for the native library jni_util (com.cyvolio.xlgameass.utils.JNIUtil), which can't be
 * had. encryptstringJNI/decodestringJNI are the body encoding between the app and the replacement
 * server (Base64 here, on both sides). The keys and certificates that the real library holds
 * (getAcckey, GetCA, GetTA) are not rebuilt: they answer an empty string.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static jstring utf(JNIEnv *env, const char *s) {
	return (*env)->NewStringUTF(env, s);
}

JNIEXPORT jstring JNICALL Java_com_cyvolio_xlgameass_utils_JNIUtil_encryptstringJNI(JNIEnv *env, jclass cls, jstring s) {
	if (s == NULL) return NULL;
	const char *in = (*env)->GetStringUTFChars(env, s, NULL);
	size_t n = strlen(in), o = 0;
	char *out = malloc(4 * ((n + 2) / 3) + 1);
	for (size_t i = 0; i < n; i += 3) {
		uint32_t v = (uint8_t)in[i] << 16;
		if (i + 1 < n) v |= (uint8_t)in[i + 1] << 8;
		if (i + 2 < n) v |= (uint8_t)in[i + 2];
		out[o++] = B64[(v >> 18) & 63];
		out[o++] = B64[(v >> 12) & 63];
		out[o++] = i + 1 < n ? B64[(v >> 6) & 63] : '=';
		out[o++] = i + 2 < n ? B64[v & 63] : '=';
	}
	out[o] = 0;
	(*env)->ReleaseStringUTFChars(env, s, in);
	jstring r = utf(env, out);
	free(out);
	return r;
}

JNIEXPORT jstring JNICALL Java_com_cyvolio_xlgameass_utils_JNIUtil_decodestringJNI(JNIEnv *env, jclass cls, jstring s) {
	if (s == NULL) return NULL;
	const char *in = (*env)->GetStringUTFChars(env, s, NULL);
	size_t n = strlen(in), o = 0;
	char *out = malloc(n + 1);
	uint32_t v = 0;
	int bits = 0;
	for (size_t i = 0; i < n; i++) {
		const char *p = strchr(B64, in[i]);
		if (in[i] == 0 || p == NULL) continue; /* padding, line breaks */
		v = (v << 6) | (uint32_t)(p - B64);
		bits += 6;
		if (bits >= 8) {
			bits -= 8;
			out[o++] = (char)((v >> bits) & 0xff);
		}
	}
	out[o] = 0;
	(*env)->ReleaseStringUTFChars(env, s, in);
	jstring r = utf(env, out);
	free(out);
	return r;
}

JNIEXPORT jstring JNICALL Java_com_cyvolio_xlgameass_utils_JNIUtil_getSystemProperty(JNIEnv *env, jclass cls, jstring name) {
	return utf(env, ""); /* this host has no Android system properties */
}

JNIEXPORT jstring JNICALL Java_com_cyvolio_xlgameass_utils_JNIUtil_getTimestamp(JNIEnv *env, jclass cls) {
	char buf[32];
	snprintf(buf, sizeof buf, "%ld", (long)time(NULL));
	return utf(env, buf);
}

/* A check value over the five fields: FNV-1a of them joined, in hex. */
JNIEXPORT jstring JNICALL Java_com_cyvolio_xlgameass_utils_JNIUtil_GetCheck(JNIEnv *env, jclass cls,
		jstring a, jstring b, jstring c, jstring d, jstring e) {
	jstring parts[5] = { a, b, c, d, e };
	uint64_t h = 1469598103934665603ULL;
	for (int i = 0; i < 5; i++) {
		if (parts[i] != NULL) {
			const char *s = (*env)->GetStringUTFChars(env, parts[i], NULL);
			for (const char *p = s; *p; p++) {
				h ^= (uint8_t)*p;
				h *= 1099511628211ULL;
			}
			(*env)->ReleaseStringUTFChars(env, parts[i], s);
		}
		h ^= '|';
		h *= 1099511628211ULL;
	}
	char buf[17];
	snprintf(buf, sizeof buf, "%016llx", (unsigned long long)h);
	return utf(env, buf);
}

JNIEXPORT jstring JNICALL Java_com_cyvolio_xlgameass_utils_JNIUtil_getAcckey(JNIEnv *env, jclass cls) {
	return utf(env, "");
}

JNIEXPORT jstring JNICALL Java_com_cyvolio_xlgameass_utils_JNIUtil_GetTA(JNIEnv *env, jclass cls) {
	return utf(env, "");
}

JNIEXPORT jstring JNICALL Java_com_cyvolio_xlgameass_utils_JNIUtil_GetCA(JNIEnv *env, jclass cls) {
	return utf(env, "");
}

/* The log upload's header values go out as they are. */
JNIEXPORT jstring JNICALL Java_com_cyvolio_xlgameass_utils_JNIUtil_getSign(JNIEnv *env, jclass cls, jstring s) {
	return s;
}
