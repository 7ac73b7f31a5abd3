/*
 * Stand-in for the maker's native library MakSekure, which cannot be had here. It holds none of
 * the real library's strings and decodes nothing. Its only member that the app calls,
 * LoadMakSekure.MitAdsService(), returns the base URL of the ad-service stand-in
 * (stubs/adserver/AdServer.java): the environment variable MAKSEKURE_ADS_URL, else this machine's
 * loopback on port 8080, always ending in "/" because the app appends script names to it.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jstring JNICALL
Java_comida_clock_wallpaper_heart_MitUtils_LoadMakSekure_MitAdsService(JNIEnv *env, jobject self)
{
    const char *url = getenv("MAKSEKURE_ADS_URL");
    char base[1024];
    if (url == NULL || *url == '\0')
        url = "http://127.0.0.1:8080/";
    size_t n = strlen(url);
    snprintf(base, sizeof base, "%s%s", url, n > 0 && url[n - 1] == '/' ? "" : "/");
    return (*env)->NewStringUTF(env, base);
}
