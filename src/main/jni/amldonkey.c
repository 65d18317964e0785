/*
 * Native part of com.priberen.amldonkey.utils.Commands: each call returns what its system call
 * returns.
 */
#include <jni.h>
#include <dirent.h>
#include <limits.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

JNIEXPORT jint JNICALL Java_com_priberen_amldonkey_utils_Commands_chmod(JNIEnv *env, jclass cls, jstring path, jint mode)
{
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int ret = chmod(p, (mode_t) mode);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_priberen_amldonkey_utils_Commands_ln(JNIEnv *env, jclass cls, jstring linkname, jstring newlink)
{
    const char *target = (*env)->GetStringUTFChars(env, linkname, NULL);
    const char *link = (*env)->GetStringUTFChars(env, newlink, NULL);
    int ret = symlink(target, link);
    (*env)->ReleaseStringUTFChars(env, linkname, target);
    (*env)->ReleaseStringUTFChars(env, newlink, link);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_priberen_amldonkey_utils_Commands_kill(JNIEnv *env, jclass cls, jlong pid, jint sig)
{
    return kill((pid_t) pid, sig);
}

/* The pid of the running process whose executable is that file, or 0 when there is none. */
JNIEXPORT jlong JNICALL Java_com_priberen_amldonkey_utils_Commands_runningMldonkeyPid(JNIEnv *env, jclass cls, jstring path_filename)
{
    const char *p = (*env)->GetStringUTFChars(env, path_filename, NULL);
    char wanted[PATH_MAX], exe[PATH_MAX], proc[64];
    jlong found = 0;
    if (realpath(p, wanted) == NULL)
        strncpy(wanted, p, sizeof(wanted) - 1), wanted[sizeof(wanted) - 1] = 0;
    (*env)->ReleaseStringUTFChars(env, path_filename, p);

    DIR *d = opendir("/proc");
    struct dirent *e;
    while (d != NULL && found == 0 && (e = readdir(d)) != NULL) {
        char *end;
        long pid = strtol(e->d_name, &end, 10);
        if (*end != 0 || pid <= 0)
            continue;
        snprintf(proc, sizeof(proc), "/proc/%ld/exe", pid);
        ssize_t n = readlink(proc, exe, sizeof(exe) - 1);
        if (n <= 0)
            continue;
        exe[n] = 0;
        if (strcmp(exe, wanted) == 0)
            found = pid;
    }
    if (d != NULL)
        closedir(d);
    return found;
}
