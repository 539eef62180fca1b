/*
 * Stand-in for the native library utils_jni, which com.cyvolio.xlgameass.utils.Utils loads. Its
 * one method, phonenoHash, is called nowhere, so the stand-in only has to load.
 */
int utils_jni_loaded = 1;
