/*
 * Stand-in for the download engine behind com.cyvolio.downloadlib.XLLoader (its libraries xl_stat,
 * vip_channel, xl_thunder_sdk and xl_thunder_iface can't be had). This one library holds the
 * natives that XLDownloadManager calls; the other three are empty. A task downloads its URL with
 * libcurl on its own thread into <path>/<name>, resuming from the file's end in CONTINUE mode, and
 * falls back to the server resources (mirrors) added to it. 9000 means success.
 */
#include <jni.h>
#include <curl/curl.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/time.h>

#define XL_SUCCESS 9000
#define XL_NO_TASK 9104
#define XL_BAD_PARAM 9112
#define MODE_CONTINUE 1
#define MAX_TASKS 64
#define MAX_MIRRORS 8

/* task status, as XLTaskInfo.mTaskStatus */
enum { ST_IDLE, ST_RUNNING, ST_DONE, ST_FAILED, ST_STOPPED };

struct task {
	long id;
	char *url;
	char *dir;
	char *path;
	int mode;
	char *mirrors[MAX_MIRRORS];
	int mirror_count;
	volatile int status;
	volatile int stop;
	volatile long long file_size, down_size, speed, add_bytes, add_speed;
	long long base;         /* bytes already in the file when the current transfer began */
	int from_mirror;
	long long sample_ms, sample_size;
	int running;
	pthread_t thread;
};

static struct task *tasks[MAX_TASKS];
static long next_id = 1;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static long long now_ms(void) {
	struct timeval tv;
	gettimeofday(&tv, NULL);
	return (long long)tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

static char *jdup(JNIEnv *env, jstring s) {
	if (s == NULL) return strdup("");
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	char *r = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

static struct task *find(long id) {
	for (int i = 0; i < MAX_TASKS; i++) {
		if (tasks[i] != NULL && tasks[i]->id == id) return tasks[i];
	}
	return NULL;
}

static void mkdirs(const char *dir) {
	char *p = strdup(dir);
	for (char *s = p + 1; *s; s++) {
		if (*s == '/') {
			*s = 0;
			mkdir(p, 0755);
			*s = '/';
		}
	}
	mkdir(p, 0755);
	free(p);
}

struct transfer {
	struct task *t;
	FILE *file;
	CURL *curl;
};

static size_t write_cb(char *data, size_t size, size_t n, void *arg) {
	struct transfer *x = arg;
	struct task *t = x->t;
	if (t->stop) return 0;
	curl_off_t length;
	if (curl_easy_getinfo(x->curl, CURLINFO_CONTENT_LENGTH_DOWNLOAD_T, &length) == CURLE_OK && length > 0) {
		t->file_size = t->base + length;
	}
	size_t w = fwrite(data, size, n, x->file);
	t->down_size += (long long)w * size;
	if (t->from_mirror) t->add_bytes += (long long)w * size;
	long long ms = now_ms();
	if (ms - t->sample_ms >= 500) {
		long long speed = (t->down_size - t->sample_size) * 1000 / (ms - t->sample_ms);
		t->speed = speed;
		t->add_speed = t->from_mirror ? speed : 0;
		t->sample_ms = ms;
		t->sample_size = t->down_size;
	}
	return w * size;
}

static int progress_cb(void *arg, curl_off_t dltotal, curl_off_t dlnow, curl_off_t ultotal, curl_off_t ulnow) {
	struct transfer *x = arg;
	return x->t->stop ? 1 : 0;
}

/* One transfer of url into the task's file from its current end; returns the curl code. */
static CURLcode fetch(struct task *t, const char *url, long *http_code) {
	struct stat st;
	long long have = 0;
	if (t->mode == MODE_CONTINUE && stat(t->path, &st) == 0) have = st.st_size;
	FILE *f = fopen(t->path, have > 0 ? "ab" : "wb");
	if (f == NULL) return CURLE_WRITE_ERROR;
	t->mode = MODE_CONTINUE;
	t->base = have;
	t->down_size = have;
	t->sample_ms = now_ms();
	t->sample_size = have;
	CURL *c = curl_easy_init();
	struct transfer x = { t, f, c };
	curl_easy_setopt(c, CURLOPT_URL, url);
	curl_easy_setopt(c, CURLOPT_FOLLOWLOCATION, 1L);
	curl_easy_setopt(c, CURLOPT_FAILONERROR, 1L);
	curl_easy_setopt(c, CURLOPT_CONNECTTIMEOUT, 15L);
	curl_easy_setopt(c, CURLOPT_NOSIGNAL, 1L);
	curl_easy_setopt(c, CURLOPT_RESUME_FROM_LARGE, (curl_off_t)have);
	curl_easy_setopt(c, CURLOPT_WRITEFUNCTION, write_cb);
	curl_easy_setopt(c, CURLOPT_WRITEDATA, &x);
	curl_easy_setopt(c, CURLOPT_XFERINFOFUNCTION, progress_cb);
	curl_easy_setopt(c, CURLOPT_XFERINFODATA, &x);
	curl_easy_setopt(c, CURLOPT_NOPROGRESS, 0L);
	CURLcode rc = curl_easy_perform(c);
	*http_code = 0;
	curl_easy_getinfo(c, CURLINFO_RESPONSE_CODE, http_code);
	curl_easy_cleanup(c);
	fclose(f);
	return rc;
}

static void *run(void *arg) {
	struct task *t = arg;
	mkdirs(t->dir);
	int done = 0;
	for (int source = -1; !done && !t->stop; source++) {
		const char *url;
		pthread_mutex_lock(&lock);
		url = source < 0 ? t->url : (source < t->mirror_count ? t->mirrors[source] : NULL);
		pthread_mutex_unlock(&lock);
		if (url == NULL) break;
		t->from_mirror = source >= 0;
		long code;
		CURLcode rc = fetch(t, url, &code);
		if (rc == CURLE_OK) {
			done = 1;
		} else if (code == 416 && t->base > 0) {
			/* asked for the bytes after the end: the file was already whole */
			done = 1;
		}
	}
	t->speed = 0;
	t->add_speed = 0;
	if (done) {
		t->file_size = t->down_size;
		t->status = ST_DONE;
	} else {
		t->status = t->stop ? ST_STOPPED : ST_FAILED;
	}
	return NULL;
}

static void stop(struct task *t) {
	if (t->running) {
		t->stop = 1;
		pthread_join(t->thread, NULL);
		t->running = 0;
	}
}

JNIEXPORT jint JNICALL Java_com_cyvolio_downloadlib_XLLoader_init(JNIEnv *env, jobject self, jstring appId,
		jstring appKey, jstring appName, jstring pkg, jstring sdkVersion, jstring session, jstring report,
		jstring protocol, jint channel) {
	curl_global_init(CURL_GLOBAL_DEFAULT);
	return XL_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_cyvolio_downloadlib_XLLoader_XLSetImei(JNIEnv *env, jobject self, jstring imei, jint len) {
	return XL_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_cyvolio_downloadlib_XLLoader_setMiUiVersion(JNIEnv *env, jobject self, jstring v, jint len) {
	return XL_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_cyvolio_downloadlib_XLLoader_createP2spTask(JNIEnv *env, jobject self,
		jstring filePath, jint filePathLen, jstring fileName, jint fileNameLen, jstring refUrl, jint refUrlLen,
		jstring cookie, jint cookieLen, jstring resUrl, jint resUrlLen, jstring userData, jint userDataLen,
		jstring reserved, jint reservedLen, jint createMode, jint seqId, jobject out) {
	char *url = jdup(env, resUrl);
	char *dir = jdup(env, filePath);
	char *name = jdup(env, fileName);
	if (url[0] == 0 || dir[0] == 0 || name[0] == 0) {
		free(url);
		free(dir);
		free(name);
		return XL_BAD_PARAM;
	}
	struct task *t = calloc(1, sizeof(struct task));
	t->url = url;
	t->dir = dir;
	t->path = malloc(strlen(dir) + strlen(name) + 2);
	sprintf(t->path, "%s%s%s", dir, dir[strlen(dir) - 1] == '/' ? "" : "/", name);
	free(name);
	t->mode = createMode;
	pthread_mutex_lock(&lock);
	int slot = -1;
	for (int i = 0; i < MAX_TASKS && slot < 0; i++) {
		if (tasks[i] == NULL) slot = i;
	}
	if (slot >= 0) {
		t->id = next_id++;
		tasks[slot] = t;
	}
	pthread_mutex_unlock(&lock);
	if (slot < 0) {
		free(t->url);
		free(t->dir);
		free(t->path);
		free(t);
		return XL_BAD_PARAM;
	}
	jclass cls = (*env)->GetObjectClass(env, out);
	(*env)->SetLongField(env, out, (*env)->GetFieldID(env, cls, "mTaskId", "J"), t->id);
	return XL_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_cyvolio_downloadlib_XLLoader_startTask(JNIEnv *env, jobject self, jlong id) {
	pthread_mutex_lock(&lock);
	struct task *t = find(id);
	int rc = XL_SUCCESS;
	if (t == NULL) {
		rc = XL_NO_TASK;
	} else if (!t->running) {
		t->stop = 0;
		t->status = ST_RUNNING;
		t->running = pthread_create(&t->thread, NULL, run, t) == 0;
		if (!t->running) rc = XL_BAD_PARAM;
	}
	pthread_mutex_unlock(&lock);
	return rc;
}

JNIEXPORT jint JNICALL Java_com_cyvolio_downloadlib_XLLoader_stopTask(JNIEnv *env, jobject self, jlong id) {
	pthread_mutex_lock(&lock);
	struct task *t = find(id);
	pthread_mutex_unlock(&lock);
	if (t == NULL) return XL_NO_TASK;
	stop(t);
	return XL_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_cyvolio_downloadlib_XLLoader_releaseTask(JNIEnv *env, jobject self, jlong id) {
	pthread_mutex_lock(&lock);
	struct task *t = NULL;
	for (int i = 0; i < MAX_TASKS; i++) {
		if (tasks[i] != NULL && tasks[i]->id == id) {
			t = tasks[i];
			tasks[i] = NULL;
		}
	}
	pthread_mutex_unlock(&lock);
	if (t == NULL) return XL_NO_TASK;
	stop(t);
	for (int i = 0; i < t->mirror_count; i++) free(t->mirrors[i]);
	free(t->url);
	free(t->dir);
	free(t->path);
	free(t);
	return XL_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_cyvolio_downloadlib_XLLoader_getTaskInfo(JNIEnv *env, jobject self, jlong id,
		jint internetType, jobject info) {
	pthread_mutex_lock(&lock);
	struct task *t = find(id);
	if (t == NULL) {
		pthread_mutex_unlock(&lock);
		return XL_NO_TASK;
	}
	jclass cls = (*env)->GetObjectClass(env, info);
	(*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "mTaskStatus", "I"), t->status);
	(*env)->SetLongField(env, info, (*env)->GetFieldID(env, cls, "mFileSize", "J"), t->file_size);
	(*env)->SetLongField(env, info, (*env)->GetFieldID(env, cls, "mDownloadSize", "J"), t->down_size);
	(*env)->SetLongField(env, info, (*env)->GetFieldID(env, cls, "mDownloadSpeed", "J"), t->speed);
	(*env)->SetLongField(env, info, (*env)->GetFieldID(env, cls, "mAdditionalResVipSpeed", "J"), t->add_speed);
	(*env)->SetLongField(env, info, (*env)->GetFieldID(env, cls, "mAdditionalResVipRecvBytes", "J"), t->add_bytes);
	pthread_mutex_unlock(&lock);
	return XL_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_cyvolio_downloadlib_XLLoader_addServerResource(JNIEnv *env, jobject self, jlong id,
		jint addId, jstring resUrl, jint resUrlLen, jstring refUrl, jint refUrlLen, jstring cookie, jint cookieLen,
		jint level) {
	char *url = jdup(env, resUrl);
	pthread_mutex_lock(&lock);
	struct task *t = find(id);
	int rc = XL_SUCCESS;
	if (t == NULL) {
		rc = XL_NO_TASK;
	} else if (url[0] == 0 || t->mirror_count == MAX_MIRRORS) {
		rc = XL_BAD_PARAM;
	} else {
		t->mirrors[t->mirror_count++] = url;
		url = NULL;
	}
	pthread_mutex_unlock(&lock);
	free(url);
	return rc;
}
