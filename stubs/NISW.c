/*
 * Stand-in for NISW.NLM, the NetWare library that NativeMethods binds to, which can't be had here.
 * It works on the local file system: a file's date and time is its modification time, and its
 * attribute word is kept in the extended attribute user.nisw.attributes. Any failure throws
 * java.lang.UnknownError, which is what NativeMethods catches.
 */
#include <jni.h>
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <utime.h>
#include <sys/stat.h>
#include <sys/xattr.h>

#define ATTRIBUTES "user.nisw.attributes"
#define SUBDIRECTORY 0x20

static char *pathOf(JNIEnv *env, jbyteArray streamName) {
  jsize length = (*env)->GetArrayLength(env, streamName);
  char *path = malloc(length + 1);
  (*env)->GetByteArrayRegion(env, streamName, 0, length, (jbyte *)path);
  path[length] = '\0';
  return path;
}

static void fail(JNIEnv *env, char *path) {
  char message[4200];
  snprintf(message, sizeof message, "%s: %s", path, strerror(errno));
  free(path);
  (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/UnknownError"), message);
}

/* Returns the modification time in local time, a DOS date in bits 16 and up and a DOS time in the
   low 16 bits. */
JNIEXPORT jlong JNICALL Java_NativeMethods_getNetWareFileTime(JNIEnv *env, jobject self,
                                                              jbyteArray streamName) {
  char *path = pathOf(env, streamName);
  struct stat status;
  struct tm local;
  if (stat(path, &status) != 0) {
    fail(env, path);
    return 0;
  }
  free(path);
  localtime_r(&status.st_mtime, &local);
  jlong date = (local.tm_year - 80) << 9 | (local.tm_mon + 1) << 5 | local.tm_mday;
  return date << 16 | local.tm_hour << 11 | local.tm_min << 5 | local.tm_sec / 2;
}

/* Takes the fields of a struct tm: year since 1900, month 0-11. */
JNIEXPORT void JNICALL Java_NativeMethods_setNetWareFileTime(JNIEnv *env, jobject self,
                                                             jbyteArray streamName, jint cYear,
                                                             jint cMonth, jint cDay, jint cHour,
                                                             jint cMinute, jint cSecond) {
  char *path = pathOf(env, streamName);
  struct tm local = {.tm_year = cYear, .tm_mon = cMonth, .tm_mday = cDay, .tm_hour = cHour,
                     .tm_min = cMinute, .tm_sec = cSecond, .tm_isdst = -1};
  struct utimbuf times;
  times.actime = times.modtime = mktime(&local);
  if (utime(path, &times) != 0) {
    fail(env, path);
    return;
  }
  free(path);
}

/* Returns the word last stored, 0 where there is none, with SUBDIRECTORY added for a directory. */
JNIEXPORT jlong JNICALL Java_NativeMethods_getNetWareFileAttributes(JNIEnv *env, jobject self,
                                                                    jbyteArray streamName) {
  char *path = pathOf(env, streamName);
  char word[16] = "0";
  struct stat status;
  if (stat(path, &status) != 0
      || (getxattr(path, ATTRIBUTES, word, sizeof word - 1) < 0 && errno != ENODATA)) {
    fail(env, path);
    return 0;
  }
  free(path);
  return strtol(word, NULL, 10) | (S_ISDIR(status.st_mode) ? SUBDIRECTORY : 0);
}

JNIEXPORT void JNICALL Java_NativeMethods_setNetWareFileAttributes(JNIEnv *env, jobject self,
                                                                   jbyteArray streamName,
                                                                   jint fileAttributes) {
  char *path = pathOf(env, streamName);
  char word[16];
  snprintf(word, sizeof word, "%d", fileAttributes);
  if (setxattr(path, ATTRIBUTES, word, strlen(word), 0) != 0) {
    fail(env, path);
    return;
  }
  free(path);
}
