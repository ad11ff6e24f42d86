/*
 * libapplypatch: JNI body of DownloadComponentService.upgradeByPatch. Applies a BSDIFF40 patch
 * (32-byte header, then three bzip2 blocks: control, diff, extra) to the source file, writes the
 * target file and checks its size and its md5 (lower-case hex). Returns true on success; on any
 * failure the target file is removed.
 */
#include <jni.h>
#include <bzlib.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <stdint.h>

/* ---- MD5 (RFC 1321) ---- */
typedef struct { uint32_t h[4]; uint64_t len; unsigned char buf[64]; } md5_ctx;

static const uint32_t K[64] = {
	0xd76aa478,0xe8c7b756,0x242070db,0xc1bdceee,0xf57c0faf,0x4787c62a,0xa8304613,0xfd469501,
	0x698098d8,0x8b44f7af,0xffff5bb1,0x895cd7be,0x6b901122,0xfd987193,0xa679438e,0x49b40821,
	0xf61e2562,0xc040b340,0x265e5a51,0xe9b6c7aa,0xd62f105d,0x02441453,0xd8a1e681,0xe7d3fbc8,
	0x21e1cde6,0xc33707d6,0xf4d50d87,0x455a14ed,0xa9e3e905,0xfcefa3f8,0x676f02d9,0x8d2a4c8a,
	0xfffa3942,0x8771f681,0x6d9d6122,0xfde5380c,0xa4beea44,0x4bdecfa9,0xf6bb4b60,0xbebfbc70,
	0x289b7ec6,0xeaa127fa,0xd4ef3085,0x04881d05,0xd9d4d039,0xe6db99e5,0x1fa27cf8,0xc4ac5665,
	0xf4292244,0x432aff97,0xab9423a7,0xfc93a039,0x655b59c3,0x8f0ccc92,0xffeff47d,0x85845dd1,
	0x6fa87e4f,0xfe2ce6e0,0xa3014314,0x4e0811a1,0xf7537e82,0xbd3af235,0x2ad7d2bb,0xeb86d391};
static const unsigned char R[16] = {7,12,17,22,5,9,14,20,4,11,16,23,6,10,15,21};

static void md5_block(md5_ctx *c, const unsigned char *p) {
	uint32_t w[16], a = c->h[0], b = c->h[1], d0 = c->h[2], d = c->h[3], f, t;
	int i, g;
	for (i = 0; i < 16; i++)
		w[i] = p[i*4] | p[i*4+1] << 8 | p[i*4+2] << 16 | (uint32_t) p[i*4+3] << 24;
	for (i = 0; i < 64; i++) {
		if (i < 16) { f = (b & d0) | (~b & d); g = i; }
		else if (i < 32) { f = (d & b) | (~d & d0); g = (5*i + 1) & 15; }
		else if (i < 48) { f = b ^ d0 ^ d; g = (3*i + 5) & 15; }
		else { f = d0 ^ (b | ~d); g = (7*i) & 15; }
		t = a + f + K[i] + w[g];
		a = d; d = d0; d0 = b;
		b += (t << R[(i >> 4) * 4 + (i & 3)]) | (t >> (32 - R[(i >> 4) * 4 + (i & 3)]));
	}
	c->h[0] += a; c->h[1] += b; c->h[2] += d0; c->h[3] += d;
}

static void md5_hex(const unsigned char *data, size_t n, char out[33]) {
	md5_ctx c = {{0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476}, 0, {0}};
	unsigned char tail[128];
	size_t i, rest = n % 64, tl = rest < 56 ? 64 : 128;
	uint64_t bits = (uint64_t) n * 8;
	for (i = 0; i + 64 <= n; i += 64) md5_block(&c, data + i);
	memset(tail, 0, sizeof tail);
	memcpy(tail, data + n - rest, rest);
	tail[rest] = 0x80;
	for (i = 0; i < 8; i++) tail[tl - 8 + i] = (unsigned char) (bits >> (8 * i));
	for (i = 0; i < tl; i += 64) md5_block(&c, tail + i);
	for (i = 0; i < 16; i++) sprintf(out + 2 * i, "%02x", (c.h[i / 4] >> (8 * (i % 4))) & 0xff);
}

/* ---- bspatch ---- */
static int64_t offtin(const unsigned char *b) {
	int64_t y = b[7] & 0x7f;
	int i;
	for (i = 6; i >= 0; i--) y = y * 256 + b[i];
	return (b[7] & 0x80) ? -y : y;
}

/* Fills exactly n bytes from the bzip2 stream; 0 on success. */
static int bzfill(bz_stream *s, unsigned char *out, int64_t n) {
	int r = BZ_OK;
	s->next_out = (char *) out;
	while (n > 0) {
		unsigned int chunk = n > 0x40000000 ? 0x40000000 : (unsigned int) n;
		s->avail_out = chunk;
		while (s->avail_out > 0 && r == BZ_OK) r = BZ2_bzDecompress(s);
		if (s->avail_out > 0) return -1;
		n -= chunk;
	}
	return r == BZ_OK || r == BZ_STREAM_END ? 0 : -1;
}

static unsigned char *readfile(const char *path, long *size) {
	FILE *f = fopen(path, "rb");
	unsigned char *buf = NULL;
	if (f == NULL) return NULL;
	if (fseek(f, 0, SEEK_END) == 0 && (*size = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0
			&& (buf = malloc(*size + 1)) != NULL && fread(buf, 1, *size, f) != (size_t) *size) {
		free(buf);
		buf = NULL;
	}
	fclose(f);
	return buf;
}

/* Returns the new file's bytes (length in *newsize) or NULL when the patch is broken. */
static unsigned char *bspatch(const unsigned char *old, long oldsize, const unsigned char *p, long psize,
		int64_t *newsize) {
	bz_stream s[3];
	unsigned char *nw = NULL, cb[8];
	int64_t ctrllen, datalen, ctrl[3], newpos = 0, oldpos = 0, i;
	int k, ok = 0, j;
	if (psize < 32 || memcmp(p, "BSDIFF40", 8) != 0) return NULL;
	ctrllen = offtin(p + 8); datalen = offtin(p + 16); *newsize = offtin(p + 24);
	if (ctrllen < 0 || datalen < 0 || *newsize < 0 || 32 + ctrllen + datalen > psize) return NULL;
	memset(s, 0, sizeof s);
	for (k = 0; k < 3; k++) {
		int64_t off = k == 0 ? 32 : k == 1 ? 32 + ctrllen : 32 + ctrllen + datalen;
		int64_t len = k == 0 ? ctrllen : k == 1 ? datalen : psize - off;
		s[k].next_in = (char *) p + off;
		s[k].avail_in = (unsigned int) len;
		if (BZ2_bzDecompressInit(&s[k], 0, 0) != BZ_OK) goto out;
	}
	if ((nw = malloc(*newsize + 1)) == NULL) goto out;
	while (newpos < *newsize) {
		for (j = 0; j < 3; j++) {
			if (bzfill(&s[0], cb, 8)) goto out;
			ctrl[j] = offtin(cb);
		}
		if (ctrl[0] < 0 || ctrl[1] < 0 || newpos + ctrl[0] > *newsize) goto out;
		if (bzfill(&s[1], nw + newpos, ctrl[0])) goto out;
		for (i = 0; i < ctrl[0]; i++)
			if (oldpos + i >= 0 && oldpos + i < oldsize) nw[newpos + i] += old[oldpos + i];
		newpos += ctrl[0]; oldpos += ctrl[0];
		if (newpos + ctrl[1] > *newsize) goto out;
		if (bzfill(&s[2], nw + newpos, ctrl[1])) goto out;
		newpos += ctrl[1]; oldpos += ctrl[2];
	}
	ok = 1;
out:
	for (k = 0; k < 3; k++) BZ2_bzDecompressEnd(&s[k]);
	if (!ok) { free(nw); nw = NULL; }
	return nw;
}

JNIEXPORT jboolean JNICALL Java_com_galtenor_open_DownloadComponentService_upgradeByPatch(JNIEnv *env,
		jobject self, jstring source, jstring patch, jstring target, jstring md5, jstring version, jint size) {
	const char *src, *pat, *dst, *sum = NULL;
	unsigned char *old = NULL, *p = NULL, *nw = NULL;
	long oldsize = 0, psize = 0;
	int64_t newsize = 0;
	char hex[33];
	int ok = 0;
	FILE *f;
	(void) self; (void) version;
	if (source == NULL || patch == NULL || target == NULL) return JNI_FALSE;
	src = (*env)->GetStringUTFChars(env, source, NULL);
	pat = (*env)->GetStringUTFChars(env, patch, NULL);
	dst = (*env)->GetStringUTFChars(env, target, NULL);
	if (md5 != NULL) sum = (*env)->GetStringUTFChars(env, md5, NULL);
	if ((old = readfile(src, &oldsize)) != NULL && (p = readfile(pat, &psize)) != NULL
			&& (nw = bspatch(old, oldsize, p, psize, &newsize)) != NULL
			&& (size <= 0 || newsize == size)) {
		md5_hex(nw, (size_t) newsize, hex);
		if ((sum == NULL || sum[0] == 0 || strcasecmp(hex, sum) == 0) && (f = fopen(dst, "wb")) != NULL) {
			ok = fwrite(nw, 1, (size_t) newsize, f) == (size_t) newsize;
			ok = (fclose(f) == 0) && ok;
			if (!ok) remove(dst);
		}
	}
	free(old); free(p); free(nw);
	(*env)->ReleaseStringUTFChars(env, source, src);
	(*env)->ReleaseStringUTFChars(env, patch, pat);
	(*env)->ReleaseStringUTFChars(env, target, dst);
	if (sum != NULL) (*env)->ReleaseStringUTFChars(env, md5, sum);
	return ok ? JNI_TRUE : JNI_FALSE;
}
