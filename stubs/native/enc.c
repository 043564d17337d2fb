/*
 * Stand-in for the app's missing native library ENC (libENC.so): the native methods of
 * com.obdetor.filesecure.crypt.CryptUtil, made for this project with its own key material.
 *
 * The key files under stubs/keys/ are embedded at build time with the assembler's .incbin
 * (gcc -DKEYS_DIR="\"<dir>\""), and the same files are read by the policy-server stand-in.
 * The cryptography itself is done by calling back into the JVM's javax.crypto, so the library
 * needs nothing but jni.h.
 *
 * transformData(in, payloadType, algorithm, mode):
 *   ASC (2) + RSA (5): PKCS#1 v1.5 with the client RSA-2048 key (decrypt: private key, output
 *     unpadded; encrypt: public key), one block per call.
 *   FILE_HEADER (0) + AES (2): AES/ECB/NoPadding with the header key (same length out).
 *   SESSION (3) + AES (2): AES/ECB/NoPadding with the local-storage key (the caller pads).
 * transformDataUsingKey(in, key, AES, mode): AES/ECB/NoPadding with the given key over the
 *   whole rest of the stream (the caller unpads).
 * getKeyStorePassword: the bytes of the password of assets/obdetor.bks.
 * isApplicationValid: an integrity check this stand-in cannot pass: false.
 * AES is ECB throughout, like the app's own AesEcbCipher. Any failure answers null.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#ifndef KEYS_DIR
#error "build with -DKEYS_DIR=\"\\\"/path/to/stubs/keys\\\"\""
#endif

#define EMBED(sym, file) \
	__asm__(".section .rodata\n.global " #sym "\n.hidden " #sym "\n.balign 16\n" #sym ":\n.incbin \"" KEYS_DIR "/" file "\"\n" \
		".global " #sym "_end\n.hidden " #sym "_end\n" #sym "_end:\n.byte 0\n.previous\n"); \
	extern const unsigned char sym[]; extern const unsigned char sym##_end[];

EMBED(enc_client_private, "client_rsa_private.der")
EMBED(enc_client_public, "client_rsa_public.der")
EMBED(enc_header_key, "header.key")
EMBED(enc_storage_key, "storage.key")
EMBED(enc_keystore_password, "keystore.password")

#define LEN(sym) ((jsize) (sym##_end - sym))

enum { PAYLOAD_FILE_HEADER = 0, PAYLOAD_ASC = 2, PAYLOAD_SESSION = 3 };
enum { ALGO_AES = 2, ALGO_RSA = 5 };
enum { MODE_ENCRYPT = 1, MODE_DECRYPT = 2 };

static jbyteArray toArray(JNIEnv *env, const unsigned char *data, jsize len) {
	jbyteArray out = (*env)->NewByteArray(env, len);
	if (out != NULL) {
		(*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *) data);
	}
	return out;
}

/* Clears a pending Java exception; returns 1 if there was one. */
static int failed(JNIEnv *env) {
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return 1;
	}
	return 0;
}

/* Reads the stream to its end with InputStream.read(byte[]). */
static jbyteArray readAll(JNIEnv *env, jobject in) {
	jclass cls = (*env)->GetObjectClass(env, in);
	jmethodID read = (*env)->GetMethodID(env, cls, "read", "([B)I");
	jbyteArray buf = (*env)->NewByteArray(env, 8192);
	unsigned char *data = NULL;
	size_t len = 0, cap = 0;
	jbyteArray result = NULL;
	if (read == NULL || buf == NULL) {
		failed(env);
		return NULL;
	}
	for (;;) {
		jint n = (*env)->CallIntMethod(env, in, read, buf);
		if (failed(env)) {
			free(data);
			return NULL;
		}
		if (n < 0) {
			break;
		}
		if (len + n > cap) {
			cap = (len + n) * 2 + 8192;
			unsigned char *grown = realloc(data, cap);
			if (grown == NULL) {
				free(data);
				return NULL;
			}
			data = grown;
		}
		(*env)->GetByteArrayRegion(env, buf, 0, n, (jbyte *) (data + len));
		len += n;
	}
	result = toArray(env, data != NULL ? data : (const unsigned char *) "", (jsize) len);
	free(data);
	return result;
}

/* Cipher.getInstance(transformation).init(mode, key).doFinal(data); null on any failure. */
static jbyteArray runCipher(JNIEnv *env, const char *transformation, jint mode, jobject key, jbyteArray data) {
	jclass cipherClass = (*env)->FindClass(env, "javax/crypto/Cipher");
	if (cipherClass == NULL) {
		failed(env);
		return NULL;
	}
	jmethodID getInstance = (*env)->GetStaticMethodID(env, cipherClass, "getInstance", "(Ljava/lang/String;)Ljavax/crypto/Cipher;");
	jmethodID init = (*env)->GetMethodID(env, cipherClass, "init", "(ILjava/security/Key;)V");
	jmethodID doFinal = (*env)->GetMethodID(env, cipherClass, "doFinal", "([B)[B");
	jobject cipher = (*env)->CallStaticObjectMethod(env, cipherClass, getInstance, (*env)->NewStringUTF(env, transformation));
	if (failed(env) || cipher == NULL) {
		return NULL;
	}
	(*env)->CallVoidMethod(env, cipher, init, mode, key);
	if (failed(env)) {
		return NULL;
	}
	jbyteArray out = (jbyteArray) (*env)->CallObjectMethod(env, cipher, doFinal, data);
	if (failed(env)) {
		return NULL;
	}
	return out;
}

static jobject aesKey(JNIEnv *env, jbyteArray keyBytes) {
	jclass specClass = (*env)->FindClass(env, "javax/crypto/spec/SecretKeySpec");
	if (specClass == NULL || keyBytes == NULL) {
		failed(env);
		return NULL;
	}
	jmethodID ctor = (*env)->GetMethodID(env, specClass, "<init>", "([BLjava/lang/String;)V");
	jobject key = (*env)->NewObject(env, specClass, ctor, keyBytes, (*env)->NewStringUTF(env, "AES"));
	return failed(env) ? NULL : key;
}

/* KeyFactory.getInstance("RSA").generatePrivate(PKCS8) or generatePublic(X509). */
static jobject rsaKey(JNIEnv *env, int isPrivate) {
	jclass factoryClass = (*env)->FindClass(env, "java/security/KeyFactory");
	jclass specClass = (*env)->FindClass(env, isPrivate ? "java/security/spec/PKCS8EncodedKeySpec" : "java/security/spec/X509EncodedKeySpec");
	if (factoryClass == NULL || specClass == NULL) {
		failed(env);
		return NULL;
	}
	jbyteArray der = isPrivate ? toArray(env, enc_client_private, LEN(enc_client_private))
			: toArray(env, enc_client_public, LEN(enc_client_public));
	jobject spec = (*env)->NewObject(env, specClass, (*env)->GetMethodID(env, specClass, "<init>", "([B)V"), der);
	if (failed(env)) {
		return NULL;
	}
	jmethodID getInstance = (*env)->GetStaticMethodID(env, factoryClass, "getInstance", "(Ljava/lang/String;)Ljava/security/KeyFactory;");
	jobject factory = (*env)->CallStaticObjectMethod(env, factoryClass, getInstance, (*env)->NewStringUTF(env, "RSA"));
	if (failed(env) || factory == NULL) {
		return NULL;
	}
	jmethodID generate = isPrivate
			? (*env)->GetMethodID(env, factoryClass, "generatePrivate", "(Ljava/security/spec/KeySpec;)Ljava/security/PrivateKey;")
			: (*env)->GetMethodID(env, factoryClass, "generatePublic", "(Ljava/security/spec/KeySpec;)Ljava/security/PublicKey;");
	jobject key = (*env)->CallObjectMethod(env, factory, generate, spec);
	return failed(env) ? NULL : key;
}

static int cipherMode(jint mode) {
	/* javax.crypto.Cipher.ENCRYPT_MODE = 1, DECRYPT_MODE = 2: the same numbers as CipherMode. */
	return mode == MODE_ENCRYPT ? 1 : mode == MODE_DECRYPT ? 2 : -1;
}

JNIEXPORT jbyteArray JNICALL Java_com_obdetor_filesecure_crypt_CryptUtil_transformData(
		JNIEnv *env, jclass cls, jobject in, jint payloadType, jint algorithm, jint mode) {
	int cmode = cipherMode(mode);
	if (in == NULL || cmode < 0) {
		return NULL;
	}
	jbyteArray data = readAll(env, in);
	if (data == NULL) {
		return NULL;
	}
	if (payloadType == PAYLOAD_ASC && algorithm == ALGO_RSA) {
		jobject key = rsaKey(env, cmode == 2);
		return key == NULL ? NULL : runCipher(env, "RSA/ECB/PKCS1Padding", cmode, key, data);
	}
	if (algorithm == ALGO_AES && (payloadType == PAYLOAD_FILE_HEADER || payloadType == PAYLOAD_SESSION)) {
		jobject key = payloadType == PAYLOAD_FILE_HEADER
				? aesKey(env, toArray(env, enc_header_key, LEN(enc_header_key)))
				: aesKey(env, toArray(env, enc_storage_key, LEN(enc_storage_key)));
		return key == NULL ? NULL : runCipher(env, "AES/ECB/NoPadding", cmode, key, data);
	}
	return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_com_obdetor_filesecure_crypt_CryptUtil_transformDataUsingKey(
		JNIEnv *env, jclass cls, jobject in, jbyteArray key, jint algorithm, jint mode) {
	int cmode = cipherMode(mode);
	if (in == NULL || key == NULL || algorithm != ALGO_AES || cmode < 0) {
		return NULL;
	}
	jbyteArray data = readAll(env, in);
	if (data == NULL) {
		return NULL;
	}
	jobject secret = aesKey(env, key);
	return secret == NULL ? NULL : runCipher(env, "AES/ECB/NoPadding", cmode, secret, data);
}

JNIEXPORT jbyteArray JNICALL Java_com_obdetor_filesecure_crypt_CryptUtil_getKeyStorePassword(JNIEnv *env, jclass cls) {
	return toArray(env, enc_keystore_password, LEN(enc_keystore_password));
}

JNIEXPORT jboolean JNICALL Java_com_obdetor_filesecure_crypt_CryptUtil_isApplicationValid(JNIEnv *env, jclass cls) {
	return JNI_FALSE;
}
