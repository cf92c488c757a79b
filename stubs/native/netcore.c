/* Stand-in for the camera's P2P library libNetCore.so (the natives of com.seldeto.api.NetCore) and for
   the cameras themselves. It answers the camera commands that the app sends from per-camera state, calls
   back on the object handed to NMConnect/NMSearch, and streams video, audio and replay progress from a
   thread of its own. Built by the pom with gcc; no real network is used.

   Cameras come from the file named by the Java system property standin.cameras (read at NMInit, or on
   the first NMConnect/NMSearch/NMSendCmd when NMInit was not called). One camera per line, key=value
   pairs separated by spaces (values hold no spaces); lines starting with # are comments. Keys:
     id=INEW-000010-NUZZM   the camera id (required)
     admin=admin guest=guest  passwords; login answers level 255 / 3; an empty guest= disables the guest
     online=1     0: NMConnect answers -1, and channels already open get 61440 once and then refuse sends
     busy=0       1: login answers check 258 (busy)
     heartbeat=1  0: "hello" (2118) gets no answer, so the app drops the link after 11 misses
     lan=0        1: NMSearch reports the id
     replay=ok    busy: 842 answers 265 (too many players); sderr: 842 answers 3329 (SD card fault)
     rec=DATE:H[e][/n],...  recordings; DATE is Y-M-D, today or today-N (days ago); H an hour 0-23,
                  e marks an event recording (flag 2, else 1), /n records only the first n of the hour's
                  twenty 3-minute segments (default 20). Repeat rec= or join days with ';'.
     settings and their defaults (a set command changes them, the next get returns them):
     flip=off mirror=off videomode=0 hue=40 brightness=40 saturation=40 contrast=45
     md=0 (motion detection) md_s=1 (0..3, 0 most sensitive) md_follow=0 md_area=b0,...,b29 (30 bytes)
     md_email=off md_snap=off md_record=off md_playaudio=off (triggers)
     md_mode=0 md_w0..md_w6=0~95 (alarm time), plan_mode=0 plan_w0..plan_w6=0~95 (record plan); a day is
       none or up to three slot ranges s~e (slot = quarter hour 0..95), ends inclusive as 854/834 report
       them; the 854/836 sets send ends exclusive, so a set range s~e is kept as s~e-1
     mail_server= mail_port=25 mail_ssl=0 mail_user= mail_pwd= mail_to=a,b,c
     ptz_reset=0 ptz_interval=3600 ptz_md=0   wifi_ssid= wifi_key= wifi_type=3
     sd=Ready (out|Readonly|Ready|mount) sd_free=16000000000 sd_total=31914983424 (bytes)
     time= zone=   accesskey= accesskeyid= nodename= region=   alarmtime=0
     servaddr= port=1883 clinetId= keepAlive=60 cleanenable=1 willFlag=0 username= passwd= topic=
   NMInit re-reads the file and resets every camera to it (open channels stay open). Besides, every
   NMConnect/NMSendCmd/NMSearch checks the file's modification time and size; when they changed the file
   is re-read and only the keys whose value changed in the file (or were removed: back to the default)
   are applied, so settings changed by commands survive. A camera line removed or set to online=0
   then sends 61440 once to its open channels. NMTalkData packets are counted per channel and camera;
   the counts are printed on stderr when talk stops (258 -speech 0) or the channel closes.
   Trace: when the Java system property standin.log names a file (read with standin.cameras), every
   command received but the heartbeat 2118 is appended to it as a line "<id> <type> <body>", and each
   talk count above as "<id> talk <packets on the channel>".
   Replies and other packets reach Java 20 ms after the command, in order, as over a network.
   Streams, 20 frames a second from the library's thread: 130 starts live video 2180 (4-argument callBack,
   only on objects that have it; flags 0x81 on the IDR that opens every 15 frames, else 0; pts +50 ms; a
   decodable grey H.264 main-profile picture, 1280x720, 640x360 or 320x180 for -speed 1, 2, 3) and, with
   -audio 1, audio 2244 (320 B s16le 8 kHz mono, a 500 Hz tone, 50 a second); 134 stops it. 842 starts
   replay 2892 (1280x720) with a 65535 progress text per frame from the requested min:sec until the end
   of the hour's recorded segments; 848 pauses, 850 resumes, 846 stops. */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#define MAXCAM 64
#define MAXCH 256
#define MAXKV 128
#define TICK_MS 50           /* 20 frames per second */
#define GOP 15               /* an IDR every 15 frames */
#define LATENCY_MS 20        /* a command's reply comes this much later, as over a network */
#define MAXQFRAMES 400       /* stream packets waiting for delivery before generation pauses */

typedef struct { int n; char *k[MAXKV], *v[MAXKV]; } kvs;

typedef struct {
	char id[64];
	kvs s;                   /* current settings */
	kvs cfg;                 /* the line as last read from the file */
	int present;             /* listed in the file */
	long talk;               /* NMTalkData packets received */
} cam;

typedef struct {
	int used, dead, cam;
	unsigned gen;
	long talk;                                  /* NMTalkData packets on this channel */
	jobject obj;
	jmethodID cb2, cb4;
	int live, speed, audio, abud, aph;          /* live stream */
	long vframe; long long vpts;
	int rep, rpause, rhour;                     /* replay stream */
	long rpos, rend, rframe; long long rpts;    /* ms in the hour */
} chan;

typedef struct msg {
	struct msg *next;
	int ch, type, four, flags, len, frame;
	unsigned gen;
	long long pts, due;                         /* due: when it may be delivered */
	unsigned char b[];
} msg;

static JavaVM *jvm;
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cv;
static pthread_once_t once = PTHREAD_ONCE_INIT;
static cam cams[MAXCAM];
static int ncam;
static chan chans[MAXCH];
static msg *qh, *qt;
static int qframes;
static int nextch;           /* channels are handed out round robin, so a stale index rarely hits a new one */
static char cfgpath[1024];
static int loaded;
static struct timespec cfgmt;
static char logpath[1024];   /* standin.log: the trace file, or empty */
static long long cfgsz = -1;

static const unsigned char JPEG[] = {   /* 160x120 baseline JPEG: sky, a light square, green ground */
 0xff,0xd8,0xff,0xe0,0x00,0x10,0x4a,0x46,0x49,0x46,0x00,0x01,0x01,0x00,0x00,0x01,0x00,0x01,0x00,0x00,0xff,0xdb,0x00,0x43,
 0x00,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,
 0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,
 0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0xff,0xc0,0x00,0x11,0x08,0x00,0x78,
 0x00,0xa0,0x03,0x01,0x11,0x00,0x02,0x11,0x00,0x03,0x11,0x00,0xff,0xc4,0x00,0x1f,0x00,0x00,0x01,0x05,0x01,0x01,0x01,0x01,
 0x01,0x01,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08,0x09,0x0a,0x0b,0xff,0xc4,0x00,
 0x15,0x10,0x00,0x02,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x01,0xff,0xda,0x00,0x0c,
 0x03,0x01,0x00,0x02,0x00,0x03,0x00,0x00,0x3f,0x00,0xe8,0x0f,0xd3,0x03,0xe0,0xf0,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
 0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x3b,0x02,0xb9,0x60,
 0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
 0x00,0x00,0x00,0x00,0x0e,0xe0,0xae,0x58,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
 0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x03,0xb0,0x33,0xcd,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
 0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x3b,0x02,0xb9,
 0x60,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x0f,0xe9,0x00,0xfc,0xcf,0x3e,0xd0,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
 0x00,0x03,0xf9,0xbf,0x3f,0x4c,0x0f,0x8b,0xc0,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0xee,0x0a,0xe5,0x80,0x00,0x00,0x00,0x00,
 0x00,0x00,0x00,0x3f,0xa0,0x83,0xf3,0x5c,0xfb,0x20,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x0f,0xe7,0xdc,0xfd,
 0x28,0x3e,0x37,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x03,0xb0,0x33,0xcb,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x7e,0xec,
 0x1f,0x9c,0xe7,0xd8,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x7e,0x13,0x9f,0xa3,0x07,0xc7,0xe0,0x00,0x00,
 0x00,0x00,0x00,0x00,0x00,0x76,0x05,0x72,0xc0,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x1f,0xb5,0x07,0xe7,0x79,0xf5,0xc0,0x00,
 0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x1f,0x8a,0xe7,0xe8,0x81,0xf2,0x38,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x1d,
 0xc1,0x5c,0xb0,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x07,0xeb,0x81,0xf9,0xee,0x7d,0x60,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
 0x00,0x00,0x00,0x07,0xe4,0x79,0xfa,0x10,0x7c,0x9e,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x07,0x60,0x67,0x9a,0x00,0x00,0x00,
 0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
 0x00,0x00,0x77,0x05,0x72,0xc0,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
 0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x1f,0xc2,0x79,0xf9,0xce,0x75,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
 0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
 0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
 0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
 0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
 0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x7f,0xff,0xd9,
};

/* ---- key/value settings ---- */
static const char *DEFS[] = {
	"admin", "admin", "guest", "guest", "online", "1", "busy", "0", "heartbeat", "1", "lan", "0",
	"replay", "ok", "rec", "", "flip", "off", "mirror", "off", "videomode", "0", "hue", "40",
	"brightness", "40", "saturation", "40", "contrast", "45", "md", "0", "md_s", "1", "md_follow", "0",
	"md_area", "", "md_email", "off", "md_snap", "off", "md_record", "off", "md_playaudio", "off",
	"md_mode", "0", "md_w0", "0~95", "md_w1", "0~95", "md_w2", "0~95", "md_w3", "0~95", "md_w4", "0~95",
	"md_w5", "0~95", "md_w6", "0~95", "plan_mode", "0", "plan_w0", "0~95", "plan_w1", "0~95",
	"plan_w2", "0~95", "plan_w3", "0~95", "plan_w4", "0~95", "plan_w5", "0~95", "plan_w6", "0~95",
	"mail_server", "", "mail_port", "25", "mail_ssl", "0", "mail_user", "", "mail_pwd", "", "mail_to", "",
	"ptz_reset", "0", "ptz_interval", "3600", "ptz_md", "0", "wifi_ssid", "", "wifi_key", "",
	"wifi_type", "3", "sd", "Ready", "sd_free", "16000000000", "sd_total", "31914983424", "time", "",
	"zone", "", "accesskey", "", "accesskeyid", "", "nodename", "", "region", "", "servaddr", "",
	"port", "1883", "clinetId", "", "keepAlive", "60", "cleanenable", "1", "willFlag", "0",
	"username", "", "passwd", "", "topic", "", "alarmtime", "0", NULL };
static const char *AWS[] = { "accesskey", "accesskeyid", "nodename", "region", NULL };
static const char *MQTT[] = { "servaddr", "port", "clinetId", "keepAlive", "cleanenable", "willFlag",
	"username", "passwd", "topic", NULL };
static const char *ALARMT[] = { "alarmtime", NULL };

static const char *kvget(const kvs *s, const char *k) {
	for (int i = 0; i < s->n; i++) if (!strcmp(s->k[i], k)) return s->v[i];
	return NULL;
}

static void kvset(kvs *s, const char *k, const char *v) {
	for (int i = 0; i < s->n; i++)
		if (!strcmp(s->k[i], k)) { free(s->v[i]); s->v[i] = strdup(v); return; }
	if (s->n < MAXKV) { s->k[s->n] = strdup(k); s->v[s->n++] = strdup(v); }
}

static void kvdel(kvs *s, const char *k) {
	for (int i = 0; i < s->n; i++)
		if (!strcmp(s->k[i], k)) {
			free(s->k[i]); free(s->v[i]);
			s->k[i] = s->k[--s->n]; s->v[i] = s->v[s->n];
			return;
		}
}

static void kvfree(kvs *s) {
	for (int i = 0; i < s->n; i++) { free(s->k[i]); free(s->v[i]); }
	s->n = 0;
}

static const char *defv(const char *k) {
	for (int i = 0; DEFS[i]; i += 2) if (!strcmp(DEFS[i], k)) return DEFS[i + 1];
	return NULL;
}

static const char *get(cam *c, const char *k) {
	const char *v = kvget(&c->s, k);
	if (!v) v = defv(k);
	return v ? v : "";
}

static int on(cam *c, const char *k) { return atoi(get(c, k)) != 0; }

/* appends one line to the trace file named by standin.log (lock held) */
static void trace(const char *fmt, ...) {
	FILE *f = logpath[0] ? fopen(logpath, "a") : NULL;
	if (!f) return;
	va_list a;
	va_start(a, fmt);
	vfprintf(f, fmt, a);
	va_end(a);
	fputc('\n', f);
	fclose(f);
}

/* ---- the config file ---- */
static void push(int ch, int type, const void *b, int len, int four, int flags, long long pts);

/* channels of a camera that is gone or offline get 61440 once and refuse further sends */
static void drop_links(void) {
	for (int i = 0; i < MAXCH; i++) {
		chan *c = &chans[i];
		if (!c->used || c->dead) continue;
		if (cams[c->cam].present && on(&cams[c->cam], "online")) continue;
		push(i, 61440, "", 0, 0, 0, 0);
		c->dead = 1; c->live = c->rep = 0;
	}
}

/* reads the file (lock held); reset: every camera takes its line as it is, else only changed keys */
static int load(int reset) {
	FILE *f = fopen(cfgpath, "r");
	if (!f) { fprintf(stderr, "standin: cannot read cameras file '%s'\n", cfgpath); return -1; }
	struct stat st;
	if (!fstat(fileno(f), &st)) { cfgmt = st.st_mtim; cfgsz = st.st_size; }
	int seen[MAXCAM] = { 0 };
	char line[8192];
	while (fgets(line, sizeof line, f)) {
		char *sp, *t = strtok_r(line, " \t\r\n", &sp);
		if (!t || *t == '#') continue;
		kvs nl = { 0 };
		for (; t; t = strtok_r(NULL, " \t\r\n", &sp)) {
			char *eq = strchr(t, '=');
			if (!eq) { fprintf(stderr, "standin: ignored '%s' (not key=value)\n", t); continue; }
			*eq = 0;
			const char *old = kvget(&nl, t);
			if (old && !strcmp(t, "rec")) {      /* rec= may repeat: the days add up */
				char *j = malloc(strlen(old) + strlen(eq + 1) + 2);
				sprintf(j, "%s;%s", old, eq + 1);
				kvset(&nl, t, j);
				free(j);
			} else kvset(&nl, t, eq + 1);
			if (strcmp(t, "id") && !defv(t)) fprintf(stderr, "standin: unknown key '%s'\n", t);
		}
		const char *id = kvget(&nl, "id");
		if (!id) { fprintf(stderr, "standin: camera line without id= ignored\n"); kvfree(&nl); continue; }
		int i;
		for (i = 0; i < ncam && strcmp(cams[i].id, id); i++) ;
		if (i == MAXCAM) { kvfree(&nl); continue; }
		cam *c = &cams[i];
		int fresh = i == ncam;
		if (fresh) { memset(c, 0, sizeof *c); snprintf(c->id, sizeof c->id, "%s", id); ncam++; }
		if (reset || fresh) {
			kvfree(&c->s);
			for (int j = 0; j < nl.n; j++) kvset(&c->s, nl.k[j], nl.v[j]);
			c->talk = 0;
		} else {
			for (int j = 0; j < nl.n; j++) {
				const char *o = kvget(&c->cfg, nl.k[j]);
				if (!o || strcmp(o, nl.v[j])) kvset(&c->s, nl.k[j], nl.v[j]);
			}
			for (int j = 0; j < c->cfg.n; j++)
				if (!kvget(&nl, c->cfg.k[j])) kvdel(&c->s, c->cfg.k[j]);
		}
		kvfree(&c->cfg);
		c->cfg = nl;
		seen[i] = 1;
	}
	fclose(f);
	for (int i = 0; i < ncam; i++) cams[i].present = seen[i];
	drop_links();
	return 0;
}

/* re-reads the file when its modification time or size changed (lock held) */
static void recheck(void) {
	struct stat st;
	if (!cfgpath[0] || stat(cfgpath, &st)) return;
	if (st.st_mtim.tv_sec != cfgmt.tv_sec || st.st_mtim.tv_nsec != cfgmt.tv_nsec || st.st_size != cfgsz)
		load(0);
}

/* System.getProperty(key) into out; 0 when unset */
static int prop(JNIEnv *env, const char *key, char *out, int cap) {
	int ok = 0;
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	if (!sys) { (*env)->ExceptionClear(env); return 0; }
	jmethodID gp = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring name = (*env)->NewStringUTF(env, key);
	jstring v = gp && name ? (jstring) (*env)->CallStaticObjectMethod(env, sys, gp, name) : NULL;
	if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); v = NULL; }
	if (v) {
		const char *s = (*env)->GetStringUTFChars(env, v, NULL);
		if (s) { snprintf(out, cap, "%s", s); ok = 1; (*env)->ReleaseStringUTFChars(env, v, s); }
		(*env)->DeleteLocalRef(env, v);
	}
	if (name) (*env)->DeleteLocalRef(env, name);
	(*env)->DeleteLocalRef(env, sys);
	if (!ok && !strcmp(key, "standin.cameras")) fprintf(stderr, "standin: system property standin.cameras is not set: no cameras\n");
	return ok;
}

/* loads the file once if NMInit has not done it */
static void ensure(JNIEnv *env) {
	pthread_mutex_lock(&mu);
	int need = !loaded;
	pthread_mutex_unlock(&mu);
	if (!need) return;
	char p[1024] = "";
	int have = prop(env, "standin.cameras", p, sizeof p);
	char lp[1024] = "";
	prop(env, "standin.log", lp, sizeof lp);
	pthread_mutex_lock(&mu);
	if (!loaded) {
		snprintf(logpath, sizeof logpath, "%s", lp);
		snprintf(cfgpath, sizeof cfgpath, "%s", have ? p : "");
		if (have) load(1);
		loaded = 1;
	}
	pthread_mutex_unlock(&mu);
}

/* ---- recordings ---- */
/* flag of an hour (0 none, 1 normal, 2 event) and its recorded 3-minute segments */
static int recflag(cam *c, int y, int m, int d, int h, int *segs) {
	char buf[4096], *sp;
	snprintf(buf, sizeof buf, "%s", get(c, "rec"));
	*segs = 0;
	for (char *e = strtok_r(buf, ";", &sp); e; e = strtok_r(NULL, ";", &sp)) {
		char *hours = strchr(e, ':');
		if (!hours) continue;
		*hours++ = 0;
		int ey = 0, em = 0, ed = 0;
		if (!strncmp(e, "today", 5)) {
			time_t t = time(NULL) - (e[5] == '-' ? atol(e + 6) * 86400L : 0);
			struct tm tm;
			localtime_r(&t, &tm);
			ey = tm.tm_year + 1900; em = tm.tm_mon + 1; ed = tm.tm_mday;
		} else sscanf(e, "%d-%d-%d", &ey, &em, &ed);
		if (ey != y || em != m || ed != d) continue;
		for (char *p = hours; *p; ) {
			char *end;
			long hh = strtol(p, &end, 10);
			if (end == p) break;
			int ev = 0, n = 20;
			p = end;
			if (*p == 'e') { ev = 1; p++; }
			if (*p == '/') { n = (int) strtol(p + 1, &end, 10); p = end; }
			if (*p == ',') p++;
			if (hh == h) { *segs = n < 0 ? 0 : n > 20 ? 20 : n; return *segs ? 1 + ev : 0; }
		}
	}
	return 0;
}

static int mdays(int y, int m) {
	static const int d[] = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	if (m < 1 || m > 12) return 31;
	return d[m - 1] + (m == 2 && ((y % 4 == 0 && y % 100) || y % 400 == 0));
}

/* ---- generated H.264 (main profile, CAVLC): grey IDR of I16x16 macroblocks, P frames of skips ---- */
typedef struct { unsigned char *p; int n, nb, zeros; unsigned acc; } bw;

static void bbyte(bw *w, unsigned b) {
	if (w->zeros >= 2 && b <= 3) { w->p[w->n++] = 3; w->zeros = 0; }   /* emulation prevention */
	w->p[w->n++] = (unsigned char) b;
	w->zeros = b ? 0 : w->zeros + 1;
}
static void bput(bw *w, unsigned v, int n) {
	while (n--) {
		w->acc = (w->acc << 1) | ((v >> n) & 1);
		if (++w->nb == 8) { bbyte(w, w->acc & 0xff); w->nb = 0; w->acc = 0; }
	}
}
static void ue(bw *w, unsigned v) {
	int len = 0;
	for (unsigned t = ++v; t > 1; t >>= 1) len++;
	bput(w, 0, len);
	bput(w, v, len + 1);
}
static void se(bw *w, int v) { ue(w, v > 0 ? 2 * v - 1 : -2 * v); }
static void nal(bw *w, unsigned hdr) {
	static const unsigned char sc[] = { 0, 0, 0, 1 };
	memcpy(w->p + w->n, sc, 4);
	w->n += 4;
	w->p[w->n++] = (unsigned char) hdr;
	w->zeros = 0;
}
static void trail(bw *w) { bput(w, 1, 1); while (w->nb) bput(w, 0, 1); }

/* one access unit of frame k of a GOP into a new buffer: SPS+PPS+IDR when k==0, else a P frame */
static unsigned char *h264(int speed, long k, long idr, int *len) {
	static const int W[] = { 1280, 1280, 640, 320 }, H[] = { 720, 720, 360, 180 }, L[] = { 31, 31, 30, 20 };
	if (speed < 1 || speed > 3) speed = 1;
	int wm = W[speed] / 16, hm = (H[speed] + 15) / 16, crop = hm * 16 - H[speed], mbs = wm * hm;
	bw w = { malloc(mbs * 2 + 256), 0, 0, 0, 0 };
	if (k == 0) {
		nal(&w, 0x67);                                   /* SPS */
		bput(&w, 77, 8); bput(&w, 0, 8); bput(&w, L[speed], 8);
		ue(&w, 0); ue(&w, 0); ue(&w, 2); ue(&w, 1); bput(&w, 0, 1);
		ue(&w, wm - 1); ue(&w, hm - 1); bput(&w, 1, 1); bput(&w, 1, 1);
		if (crop) { bput(&w, 1, 1); ue(&w, 0); ue(&w, 0); ue(&w, 0); ue(&w, crop / 2); }
		else bput(&w, 0, 1);
		bput(&w, 0, 1);
		trail(&w);
		nal(&w, 0x68);                                   /* PPS */
		ue(&w, 0); ue(&w, 0); bput(&w, 0, 2); ue(&w, 0); ue(&w, 0); ue(&w, 0); bput(&w, 0, 3);
		se(&w, 0); se(&w, 0); se(&w, 0); bput(&w, 4, 3);
		trail(&w);
		nal(&w, 0x65);                                   /* IDR slice */
		ue(&w, 0); ue(&w, 7); ue(&w, 0); bput(&w, 0, 4); ue(&w, idr & 1);
		bput(&w, 0, 2); se(&w, 0); ue(&w, 1);
		for (int i = 0; i < mbs; i++) { ue(&w, 3); ue(&w, 0); se(&w, 0); bput(&w, 1, 1); }
	} else {
		nal(&w, 0x41);                                   /* P slice, every macroblock skipped */
		ue(&w, 0); ue(&w, 5); ue(&w, 0); bput(&w, (unsigned) (k % 16), 4);
		bput(&w, 0, 3); se(&w, 0); ue(&w, 1); ue(&w, mbs);
	}
	trail(&w);
	*len = w.n;
	return w.p;
}

static long long now_ms(void);

/* ---- delivery queue and the library's own thread ---- */
static void push(int ch, int type, const void *b, int len, int four, int flags, long long pts) {
	msg *m = malloc(sizeof *m + (len ? len : 1));
	if (!m) return;
	m->next = NULL; m->ch = ch; m->gen = chans[ch].gen; m->type = type; m->four = four;
	m->flags = flags; m->pts = pts; m->len = len;
	m->frame = type == 2180 || type == 2892 || type == 2244 || type == 65535;
	m->due = now_ms() + (m->frame ? 0 : LATENCY_MS);
	if (len) memcpy(m->b, b, len);
	if (qt) qt->next = m; else qh = m;
	qt = m;
	qframes += m->frame;
	pthread_cond_signal(&cv);
}

static void reply(int ch, int type, const char *fmt, ...) {
	char out[8192];
	va_list ap;
	va_start(ap, fmt);
	int n = vsnprintf(out, sizeof out, fmt, ap);
	va_end(ap);
	if (n >= (int) sizeof out) n = sizeof out - 1;
	push(ch, type, out, n, 0, 0, 0);
}

static const short TONE[16] = { 0, 2296, 4243, 5543, 6000, 5543, 4243, 2296,
	0, -2296, -4243, -5543, -6000, -5543, -4243, -2296 };   /* 500 Hz at 8 kHz */

/* one tick of every running stream (lock held) */
static void tick(void) {
	if (qframes > MAXQFRAMES) return;
	for (int i = 0; i < MAXCH; i++) {
		chan *c = &chans[i];
		if (!c->used || c->dead || !c->obj) continue;
		int n;
		if (c->live) {
			if (c->cb4) {
				long k = c->vframe++ % GOP;
				unsigned char *au = h264(c->speed, k, c->vframe / GOP, &n);
				push(i, 2180, au, n, 1, k ? 0 : 0x81, c->vpts);
				free(au);
				c->vpts += TICK_MS * 1000;
			}
			if (c->audio) {
				for (c->abud += 8 * TICK_MS; c->abud >= 160; c->abud -= 160) {
					short pcm[160];
					for (int j = 0; j < 160; j++) pcm[j] = TONE[c->aph++ & 15];
					push(i, 2244, pcm, sizeof pcm, 0, 0, 0);
				}
			}
		}
		if (c->rep && !c->rpause) {
			if (c->cb4) {
				long k = c->rframe++ % GOP;
				unsigned char *au = h264(1, k, c->rframe / GOP, &n);
				push(i, 2892, au, n, 1, k ? 0 : 0x81, c->rpts);
				free(au);
				c->rpts += TICK_MS * 1000;
			}
			reply(i, 65535, "var hour=\"%d\"; var min=\"%ld\"; var sec=\"%ld\";",
				c->rhour, c->rpos / 60000, c->rpos / 1000 % 60);
			c->rpos += TICK_MS;
			if (c->rpos >= c->rend) c->rep = 0;      /* end of the recording */
		}
	}
}

static void deliver(JNIEnv *env, jobject o, jmethodID mid, msg *m) {
	jbyteArray a = (*env)->NewByteArray(env, m->len);
	if (!a) { (*env)->ExceptionClear(env); return; }
	(*env)->SetByteArrayRegion(env, a, 0, m->len, (jbyte *) m->b);
	if (m->four) (*env)->CallVoidMethod(env, o, mid, m->type, a, m->flags, (jlong) m->pts);
	else (*env)->CallVoidMethod(env, o, mid, m->type, a);
	if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
	(*env)->DeleteLocalRef(env, a);
}

static long long now_ms(void) {
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

static void *worker(void *unused) {
	JNIEnv *env;
	if ((*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, NULL)) return NULL;
	long long next = now_ms() + TICK_MS;
	pthread_mutex_lock(&mu);
	for (;;) {
		if (!qh || qh->due > now_ms()) {
			long long w = qh && qh->due < next ? qh->due : next;
			struct timespec ts = { w / 1000, w % 1000 * 1000000 };
			pthread_cond_timedwait(&cv, &mu, &ts);
		}
		long long t = now_ms();
		if (t >= next) {
			tick();
			next += TICK_MS;
			if (next < t) next = t + TICK_MS;
		}
		/* deliver in order, without the lock held during the call */
		for (int n = 0; qh && n < 64 && qh->due <= now_ms(); n++) {
			msg *m = qh;
			qh = m->next;
			if (!qh) qt = NULL;
			qframes -= m->frame;
			chan *c = &chans[m->ch];
			jobject o = NULL;
			jmethodID mid = NULL;
			if (c->used && c->gen == m->gen && c->obj && (mid = m->four ? c->cb4 : c->cb2))
				o = (*env)->NewLocalRef(env, c->obj);
			pthread_mutex_unlock(&mu);
			if (o) { deliver(env, o, mid, m); (*env)->DeleteLocalRef(env, o); }
			free(m);
			pthread_mutex_lock(&mu);
		}
	}
	return NULL;
}

static void start(void) {
	pthread_condattr_t ca;
	pthread_condattr_init(&ca);
	pthread_condattr_setclock(&ca, CLOCK_MONOTONIC);
	pthread_cond_init(&cv, &ca);
	pthread_t t;
	if (!pthread_create(&t, NULL, worker, NULL)) pthread_detach(t);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	jvm = vm;
	pthread_once(&once, start);
	return JNI_VERSION_1_6;
}

/* ---- commands ---- */
/* the token after the whole token key in body into out, or NULL when key is absent */
static const char *arg(const char *b, const char *key, char *out, int cap) {
	size_t kl = strlen(key);
	for (const char *p = b; (p = strstr(p, key)); p += kl) {
		if ((p != b && p[-1] != ' ') || (p[kl] && p[kl] != ' ')) continue;
		const char *v = p + kl + (p[kl] ? 1 : 0);
		int n = 0;
		while (v[n] && v[n] != ' ' && n < cap - 1) { out[n] = v[n]; n++; }
		out[n] = 0;
		return out;
	}
	return NULL;
}

#define A(key) arg(b, key, v, sizeof v)
#define OK(t) reply(ci, t, "var result=\"0\";")

/* appends printf text to out (at most 8 KiB) */
static void ap(char *out, const char *fmt, ...) {
	size_t n = strlen(out);
	va_list a;
	va_start(a, fmt);
	vsnprintf(out + n, 8192 - n, fmt, a);
	va_end(a);
}

/* a week schedule reply; xy: the alarm-time form with two extra values before the days */
static void sched(int ci, int type, cam *k, const char *pre, int xy) {
	char out[8192] = "", key[32];
	snprintf(key, sizeof key, "%s_mode", pre);
	int mode = atoi(get(k, key));
	ap(out, "var mode=\"%d\";", mode);
	if (mode == 2) ap(out, " var allday=\"0~95\";");
	else if (mode == 1) {
		snprintf(key, sizeof key, "%s_w1", pre);
		ap(out, " var weekday=\"%s\";", get(k, key));
		snprintf(key, sizeof key, "%s_w0", pre);
		ap(out, " var weekend=\"%s\";", get(k, key));
	} else {
		if (xy) ap(out, " var x=\"0\"; var y=\"0\";");
		for (int d = 0; d < 7; d++) {
			snprintf(key, sizeof key, "%s_w%d", pre, d);
			ap(out, " var w%d=\"%s\";", d, get(k, key));
		}
	}
	reply(ci, type, "%s", out);
}

static void setsched(cam *k, const char *b, const char *pre) {
	char v[512], key[32], wk[16];
	snprintf(key, sizeof key, "%s_mode", pre);
	if (A("-etm")) kvset(&k->s, key, v);
	for (int d = 0; d < 7; d++) {
		snprintf(wk, sizeof wk, "-week%d", d);
		snprintf(key, sizeof key, "%s_w%d", pre, d);
		if (!A(wk)) continue;
		/* a set gives each end exclusive (s~e), a list reports it inclusive: kept as s~e-1 */
		char day[512] = "", *sp, *t;
		for (t = strtok_r(v, ",", &sp); t; t = strtok_r(NULL, ",", &sp)) {
			int a, e;
			if (sscanf(t, "%d~%d", &a, &e) == 2 && e > a) snprintf(t, strlen(t) + 1, "%d~%d", a, e - 1);
			snprintf(day + strlen(day), sizeof day - strlen(day), "%s%s", *day ? "," : "", t);
		}
		kvset(&k->s, key, day);
	}
}

/* get / set of named values (AWS, MQTT, alarm time) */
static void named(int ci, int type, cam *k, const char *b, const char **names, int set) {
	char out[8192] = "", v[512], opt[64];
	for (int i = 0; names[i]; i++) {
		snprintf(opt, sizeof opt, "-%s", names[i]);
		if (set && A(opt)) kvset(&k->s, names[i], v);
		if (!set) ap(out, "%svar %s=\"%s\";", i ? " " : "", names[i], get(k, names[i]));
	}
	if (set) reply(ci, type, "var status=\"0\";");
	else reply(ci, type, "%s", out);
}

static void talklog(chan *c) {
	cam *k = &cams[c->cam];
	if (c->talk) fprintf(stderr, "standin: %s talk: %ld packets on this channel, %ld in all\n", k->id, c->talk, k->talk);
	if (c->talk) trace("%s talk %ld", k->id, c->talk);
	c->talk = 0;
}

/* answers one command on channel ci (lock held) */
static void handle(int ci, int type, const char *b) {
	chan *c = &chans[ci];
	cam *k = &cams[c->cam];
	char v[512], w[512], out[8192] = "";
	switch (type) {
	case 68: {                                            /* login */
		const char *pw = A("-passwd") ? v : "";
		int check = 0, level = 0;
		if (on(k, "busy")) check = 258;
		else if (!strcmp(pw, get(k, "admin"))) level = 255;
		else if (*get(k, "guest") && !strcmp(pw, get(k, "guest"))) level = 3;
		else check = 257;
		reply(ci, 68, "var check=\"%d\"; var level=\"%d\";", check, level);
		break;
	}
	case 386: {                                           /* picture: both forms */
		/* 24-byte header of this stand-in: type, JPEG length, width, height (u32 LE), 8 zero bytes */
		unsigned char pkt[24 + sizeof JPEG] = { 0 };
		unsigned int hdr[4] = { 386, sizeof JPEG, 160, 120 };
		for (int i = 0; i < 16; i++) pkt[i] = (unsigned char) (hdr[i / 4] >> (i % 4 * 8));
		memcpy(pkt + 24, JPEG, sizeof JPEG);
		push(ci, 386, pkt, sizeof pkt, 0, 0, 0);
		push(ci, 2434, JPEG, sizeof JPEG, 0, 0, 0);
		break;
	}
	case 130: {                                           /* live stream on */
		int sp = A("-speed") ? atoi(v) : 2;
		int au = A("-audio") && atoi(v) == 1;
		if (sp >= 1 && sp <= 3) { c->live = 1; c->speed = sp; c->audio = au; c->vframe = 0; }
		else c->live = 0;
		OK(130);
		break;
	}
	case 134: c->live = 0; OK(134); break;               /* live stream off */
	case 258:                                             /* talk on/off */
		if (A("-speech") && !atoi(v)) talklog(c);
		OK(258);
		break;
	case 514: reply(ci, 514, "var flip=\"%s\"; var mirror=\"%s\";", get(k, "flip"), get(k, "mirror")); break;
	case 516:
		if (A("-flip")) kvset(&k->s, "flip", v);
		if (A("-mirror")) kvset(&k->s, "mirror", v);
		OK(516);
		break;
	case 518: reply(ci, 518, "var videomode=\"%s\";", get(k, "videomode")); break;
	case 520: {
		static const char *pic[] = { "hue", "brightness", "saturation", "contrast", "videomode", NULL };
		for (int i = 0; pic[i]; i++) {
			snprintf(w, sizeof w, "-%s", pic[i]);
			if (A(w)) kvset(&k->s, pic[i], v);
		}
		OK(520);
		break;
	}
	case 578:                                             /* motion: follow, area or detection */
		if (A("-act") && !strcmp(v, "motionf")) reply(ci, 578, "var mf=\"%s\";", get(k, "md_follow"));
		else if (A("-chn")) {
			char area[1024], *p = area;
			snprintf(area, sizeof area, "%s", get(k, "md_area"));
			ap(out, "var enable=\"%s\"; var s=\"%s\"; var name=\"1\";", get(k, "md"), get(k, "md_s"));
			for (int i = 0; i < 30; i++) {
				char *e;
				long x = strtol(p, &e, 10);
				ap(out, " var region%d=\"%ld\";", i, e == p ? 0 : x & 255);
				p = *e == ',' ? e + 1 : e;
			}
			reply(ci, 578, "%s", out);
		} else {
			static const int lv[] = { 95, 85, 75, 50 };
			int s = atoi(get(k, "md_s"));
			reply(ci, 578, "var enable=\"%s\"; var type=\"md\"; var name=\"1\"; var chn=\"1\"; var x=\"0\"; "
				"var y=\"0\"; var sensitivity=\"%d\";", get(k, "md"), s >= 0 && s <= 3 ? lv[s] : 85);
		}
		break;
	case 580:
		if (A("-act") && (!strcmp(v, "enable") || !strcmp(v, "disable")))
			kvset(&k->s, "md", strcmp(v, "enable") ? "0" : "1");
		if (A("-motionf")) kvset(&k->s, "md_follow", v);
		if (A("-region0")) {
			for (int i = 0; i < 30; i++) {
				char opt[16];
				snprintf(opt, sizeof opt, "-region%d", i);
				ap(out, "%s%d", i ? "," : "", A(opt) ? atoi(v) & 255 : 0);
			}
			kvset(&k->s, "md_area", out);
			if (A("-enable")) kvset(&k->s, "md", v);
			if (A("-s")) kvset(&k->s, "md_s", v);
		}
		OK(580);
		break;
	case 582: if (A("-s")) kvset(&k->s, "md_s", v); OK(582); break;
	case 646:
		reply(ci, 646, "var ssid=\"%s\"; var wktype=\"%s\"; var enable=\"1\";", get(k, "wifi_ssid"), get(k, "wifi_type"));
		break;
	case 648:
		if (A("-wktype")) kvset(&k->s, "wifi_type", v);
		if (A("-ssid")) kvset(&k->s, "wifi_ssid", v);
		if (A("-key")) kvset(&k->s, "wifi_key", v);
		OK(648);
		break;
	case 712: {                                           /* password change */
		int r = 0;
		if (A("-name") && !strcmp(v, "admin")) {
			if (!A("-passwd")) v[0] = 0;
			if (strcmp(v, get(k, "admin"))) r = 257;
			else if (A("-newpwd")) kvset(&k->s, "admin", v);
		} else if (A("-newpwd")) kvset(&k->s, "guest", v);
		reply(ci, 712, "var result=\"%d\";", r);
		break;
	}
	case 720:
		if (A("-time")) kvset(&k->s, "time", v);
		if (A("-timezone")) kvset(&k->s, "zone", v);
		OK(720);
		break;
	case 722:
		reply(ci, 722, "var status=\"%s\"; var free=\"%s\"; var total=\"%s\";", get(k, "sd"), get(k, "sd_free"), get(k, "sd_total"));
		break;
	case 724:                                             /* format: free = total, recordings gone */
		if (strcmp(get(k, "sd"), "out")) {
			snprintf(w, sizeof w, "%s", get(k, "sd_total"));
			kvset(&k->s, "sd_free", w);
			kvset(&k->s, "rec", "");
		}
		OK(724);
		break;
	case 728:
		reply(ci, 728, "var server=\"%s\"; var port=\"%s\"; var ssl=\"%s\"; var logintype=\"1\"; var from=\"%s\"; "
			"var password=\"%s\"; var username=\"%s\"; var to=\"%s\";", get(k, "mail_server"), get(k, "mail_port"),
			get(k, "mail_ssl"), get(k, "mail_user"), get(k, "mail_pwd"), get(k, "mail_user"), get(k, "mail_to"));
		break;
	case 730:
		if (A("-emailserver")) kvset(&k->s, "mail_server", v);
		if (A("-emailport")) kvset(&k->s, "mail_port", v);
		if (A("-ssl")) kvset(&k->s, "mail_ssl", v);
		if (A("-emailusername")) kvset(&k->s, "mail_user", v);
		if (A("-emailpassword")) kvset(&k->s, "mail_pwd", v);
		if (A("-to")) kvset(&k->s, "mail_to", v);
		OK(730);
		break;
	case 774:
		reply(ci, 774, "var ptz=\"1\"; var speed=\"5\"; var preset=\"1\"; var cruise=\"0\"; var reset=\"%s\"; "
			"var interval=\"%s\"; var md_enable=\"%s\";", get(k, "ptz_reset"), get(k, "ptz_interval"), get(k, "ptz_md"));
		break;
	case 776:
		if (!A("-preset")) {
			if (A("-reset")) kvset(&k->s, "ptz_reset", v);
			if (A("-interval")) kvset(&k->s, "ptz_interval", v);
			if (A("-md_enable")) kvset(&k->s, "ptz_md", v);
		}
		OK(776);
		break;
	case 834: sched(ci, 834, k, "plan", 0); break;
	case 836: setsched(k, b, "plan"); OK(836); break;
	case 842: {                                           /* replay from hour, min, sec */
		int y = A("-year") ? atoi(v) : 0, mo = A("-month") ? atoi(v) : 0, d = A("-day") ? atoi(v) : 0;
		int h = A("-hour") ? atoi(v) : 0, mi = A("-min") ? atoi(v) : 0, s = A("-sec") ? atoi(v) : 0, segs;
		const char *r = get(k, "replay");
		if (!strcmp(r, "busy")) reply(ci, 842, "var result=\"265\";");
		else if (!strcmp(r, "sderr") || !strcmp(get(k, "sd"), "out")) reply(ci, 842, "var result=\"3329\";");
		else if (!recflag(k, y, mo, d, h, &segs)) { c->rep = 0; reply(ci, 842, "var result=\"1\";"); }
		else {
			c->rep = 1; c->rpause = 0; c->rhour = h; c->rframe = 0;
			c->rpos = (mi * 60L + s) * 1000;
			c->rend = segs * 180000L;
			OK(842);
		}
		break;
	}
	case 846: c->rep = 0; OK(846); break;
	case 848: c->rpause = 1; OK(848); break;
	case 850: c->rpause = 0; OK(850); break;
	case 854:                                             /* triggers and alarm time */
		if (A("-type") && !strcmp(v, "event")) {
			if (A("-act") && !strcmp(v, "set")) { setsched(k, b, "md"); OK(854); }
			else sched(ci, 854, k, "md", 1);
		} else {
			char an[64] = "", key[80];
			if (A("-aname")) snprintf(an, sizeof an, "%.60s", v);
			snprintf(key, sizeof key, "md_%s", an);
			int known = defv(key) != NULL;
			if (known && A("-switch")) kvset(&k->s, key, v);
			reply(ci, 854, "_%s_=\"%s\"", an, known ? get(k, key) : "off");
		}
		break;
	case 856: {                                           /* recordings of a day, or of an hour */
		int y = A("-year") ? atoi(v) : 0, mo = A("-month") ? atoi(v) : 0, d = A("-day") ? atoi(v) : 0, segs;
		if (A("-hour")) {
			int f = recflag(k, y, mo, d, atoi(v), &segs);
			for (int i = 0; i < 20; i++) out[i] = f && i < segs ? '0' + f : '0';
			out[20] = 0;
			reply(ci, 856, "var seg=\"%s\";", out);
		} else {
			char days[32] = "", hours[25] = "";
			int nd = mdays(y, mo);
			for (int dd = 1; dd <= nd; dd++) {
				int best = 0;
				for (int h = 0; h < 24; h++) { int f = recflag(k, y, mo, dd, h, &segs); if (f > best) best = f; }
				days[dd - 1] = '0' + best;
			}
			days[nd] = 0;
			for (int h = 0; h < 24; h++) hours[h] = '0' + recflag(k, y, mo, d, h, &segs);
			hours[24] = 0;
			reply(ci, 856, "var month=\"%s\"; var day=\"%s\";", days, hours);
		}
		break;
	}
	case 762: named(ci, 762, k, b, AWS, 0); break;
	case 764: named(ci, 764, k, b, AWS, 1); break;
	case 1106: named(ci, 1106, k, b, MQTT, 0); break;
	case 1108: named(ci, 1108, k, b, MQTT, 1); break;
	case 1110: named(ci, 1110, k, b, ALARMT, 0); break;
	case 1112: named(ci, 1112, k, b, ALARMT, 1); break;
	case 2118: if (on(k, "heartbeat")) reply(ci, 2118, "hello"); break;
	case 732: case 772: case 840: OK(type); break;       /* e-mail test, PTZ move, record parameters */
	default: fprintf(stderr, "standin: %s: command %d not known, not answered\n", k->id, type);
	}
}

/* ---- JNI entry points ---- */
static int valid(jint ch) {
	return ch >= 0 && ch < MAXCH && chans[ch].used && !chans[ch].dead && cams[chans[ch].cam].present;
}

/* closes a channel (lock held); returns its global ref for the caller to delete after unlocking */
static jobject close_ch(int i) {
	chan *c = &chans[i];
	jobject o = c->obj;
	talklog(c);
	c->used = 0; c->obj = NULL; c->live = c->rep = 0;
	return o;
}

JNIEXPORT jint JNICALL Java_com_seldeto_api_NetCore_NMInit(JNIEnv *env, jclass cl) {
	char p[1024] = "";
	int have = prop(env, "standin.cameras", p, sizeof p), r = 0;
	char lp[1024] = "";
	prop(env, "standin.log", lp, sizeof lp);
	pthread_mutex_lock(&mu);
	snprintf(cfgpath, sizeof cfgpath, "%s", have ? p : "");
	snprintf(logpath, sizeof logpath, "%s", lp);
	if (!have || (r = load(1)) < 0) {          /* no setting: no camera is reachable */
		for (int i = 0; i < ncam; i++) cams[i].present = 0;
		drop_links();
	}
	loaded = 1;
	pthread_mutex_unlock(&mu);
	return r < 0 ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_com_seldeto_api_NetCore_NMDeInit(JNIEnv *env, jclass cl) {
	jobject refs[MAXCH];
	int n = 0;
	pthread_mutex_lock(&mu);
	for (int i = 0; i < MAXCH; i++)
		if (chans[i].used) { jobject o = close_ch(i); if (o) refs[n++] = o; }
	while (qh) { msg *m = qh; qh = m->next; free(m); }
	qt = NULL; qframes = 0;
	pthread_mutex_unlock(&mu);
	for (int i = 0; i < n; i++) (*env)->DeleteGlobalRef(env, refs[i]);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_seldeto_api_NetCore_NMConnect(JNIEnv *env, jclass cl, jstring jid, jobject obj) {
	if (!jid) return -1;
	char id[64];
	const char *s = (*env)->GetStringUTFChars(env, jid, NULL);
	if (!s) { (*env)->ExceptionClear(env); return -1; }
	snprintf(id, sizeof id, "%s", s);
	(*env)->ReleaseStringUTFChars(env, jid, s);
	jmethodID cb2 = NULL, cb4 = NULL;
	jobject g = NULL;
	if (obj) {
		jclass k = (*env)->GetObjectClass(env, obj);
		cb2 = (*env)->GetMethodID(env, k, "callBack", "(I[B)V");
		if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); cb2 = NULL; }
		cb4 = (*env)->GetMethodID(env, k, "callBack", "(I[BIJ)V");
		if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); cb4 = NULL; }
		(*env)->DeleteLocalRef(env, k);
		g = (*env)->NewGlobalRef(env, obj);
	}
	ensure(env);
	jobject old[MAXCH];
	int nold = 0, ch = -1, ci;
	pthread_mutex_lock(&mu);
	recheck();
	for (ci = 0; ci < ncam && strcmp(cams[ci].id, id); ci++) ;
	if (ci < ncam && cams[ci].present && on(&cams[ci], "online")) {
		/* the same object connecting to the same camera again replaces its older channel */
		for (int i = 0; g && i < MAXCH; i++)
			if (chans[i].used && chans[i].cam == ci && chans[i].obj && (*env)->IsSameObject(env, chans[i].obj, g))
				old[nold++] = close_ch(i);
		for (int i = 0; i < MAXCH && ch < 0; i++) if (!chans[(nextch + i) % MAXCH].used) ch = (nextch + i) % MAXCH;
		nextch = ch + 1;
		if (ch >= 0) {
			chan *c = &chans[ch];
			unsigned gen = c->gen + 1;
			memset(c, 0, sizeof *c);
			c->gen = gen; c->used = 1; c->cam = ci; c->obj = g; c->cb2 = cb2; c->cb4 = cb4;
		}
	}
	pthread_mutex_unlock(&mu);
	for (int i = 0; i < nold; i++) (*env)->DeleteGlobalRef(env, old[i]);
	if (ch < 0 && g) (*env)->DeleteGlobalRef(env, g);
	return ch;
}

JNIEXPORT jint JNICALL Java_com_seldeto_api_NetCore_NMDisConnect(JNIEnv *env, jclass cl, jint ch) {
	jobject o = NULL;
	int r = -1;
	pthread_mutex_lock(&mu);
	if (ch >= 0 && ch < MAXCH && chans[ch].used) { o = close_ch(ch); r = 0; }
	pthread_mutex_unlock(&mu);
	if (o) (*env)->DeleteGlobalRef(env, o);
	return r;
}

JNIEXPORT jint JNICALL Java_com_seldeto_api_NetCore_NMSendCmd(JNIEnv *env, jclass cl, jint ch, jint type, jstring body, jint size) {
	char *b = NULL;
	if (body) {
		const char *s = (*env)->GetStringUTFChars(env, body, NULL);
		if (!s) { (*env)->ExceptionClear(env); return -1; }
		b = strdup(s);
		(*env)->ReleaseStringUTFChars(env, body, s);
	}
	pthread_mutex_lock(&mu);
	recheck();
	int r = valid(ch) ? 0 : -1;
	if (!r && type != 2118) trace("%s %d %s", cams[chans[ch].cam].id, type, b ? b : "");
	if (!r) handle(ch, type, b ? b : "");
	pthread_mutex_unlock(&mu);
	free(b);
	return r;
}

JNIEXPORT jint JNICALL Java_com_seldeto_api_NetCore_NMTalkData(JNIEnv *env, jclass cl, jint ch, jint idx, jbyteArray buf, jint size) {
	pthread_mutex_lock(&mu);
	int r = valid(ch) && buf ? 0 : -1;
	if (!r) { cams[chans[ch].cam].talk++; chans[ch].talk++; }
	pthread_mutex_unlock(&mu);
	return r;
}

JNIEXPORT jint JNICALL Java_com_seldeto_api_NetCore_NMSearch(JNIEnv *env, jclass cl, jobject obj) {
	char out[8192] = "";
	int n = 0;
	ensure(env);
	pthread_mutex_lock(&mu);
	recheck();
	for (int i = 0; i < ncam; i++)
		if (cams[i].present && on(&cams[i], "lan") && on(&cams[i], "online")) {
			ap(out, "%s\"%s\"", n ? " " : "", cams[i].id);
			n++;
		}
	pthread_mutex_unlock(&mu);
	if (!obj) return n;
	jclass k = (*env)->GetObjectClass(env, obj);
	jmethodID m = (*env)->GetMethodID(env, k, "searchBack", "(I[B)V");
	if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); m = NULL; }
	(*env)->DeleteLocalRef(env, k);
	if (!m) return n;
	int len = (int) strlen(out);
	jbyteArray a = (*env)->NewByteArray(env, len);
	if (!a) { (*env)->ExceptionClear(env); return n; }
	(*env)->SetByteArrayRegion(env, a, 0, len, (jbyte *) out);
	(*env)->CallVoidMethod(env, obj, m, len, a);
	if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
	(*env)->DeleteLocalRef(env, a);
	return n;
}
