/*
 * Persists per-server session details in the SessionMap table, encrypting each session id with AES
 * before it is written and decrypting it when read. saveSessions upserts every entry of a map
 * keyed by PSIdHash, and loadSessions rebuilds such a map from all rows. removeSession deletes one
 * key. Each method opens the shared database from FileSecureApplication and closes it when done,
 * and the returned maps compare keys without regard to case.
 */
package app.history;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.obdetor.filesecure.application.FileSecureApplication;
import com.obdetor.filesecure.crypt.CryptUtil;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import app.filemodel.ProtectedDocument;
import app.files.StringResources;
import crypto.Algorithm;
import crypto.PayloadType;

/*
 * Encrypts session id, and stores it in DB.
 */
public class SessionStore
{
	private static SessionStore instance;

	private SessionStore()
	{
	}

	public static SessionStore getInstance()
	{
		if (instance == null)
		{
			instance = new SessionStore();
		}
		return instance;
	}

	// load session map
	public Map<String, ProtectedDocument> loadSessions()
	{
		SQLiteDatabase db = FileSecureApplication.getDatabase();
		// Case-insensitive ordering means two rows whose keys differ only in case end up as one
		// entry, and the row read later wins.
		Map<String, ProtectedDocument> values = new TreeMap<String, ProtectedDocument>(String.CASE_INSENSITIVE_ORDER);
		Cursor cursor = db.rawQuery("select * from SessionMap;", null);
		ProtectedDocument tempProtectedDocument = null;
		while (cursor.moveToNext())
		{
			tempProtectedDocument = new ProtectedDocument();
			tempProtectedDocument.setServerKey(cursor.getString(cursor.getColumnIndex("PSIdHash")));
			tempProtectedDocument.setSessionId(decryptSessionId(cursor.getString(cursor.getColumnIndex("SessionId"))));
			tempProtectedDocument.setServerUrl(cursor.getString(cursor.getColumnIndex("ServerUrl")));
			tempProtectedDocument.setReadOnly(true);
			values.put(tempProtectedDocument.getServerKey(), tempProtectedDocument);
		}
		cursor.close();
		db.close();
		return values;
	}

	// save session map
	public Map<String, ProtectedDocument> saveSessions(final Map<String, ProtectedDocument> sessionMap)
	{
		SQLiteDatabase db = FileSecureApplication.getDatabase();
		final Set<Map.Entry<String, ProtectedDocument>> entries = sessionMap.entrySet();
		final Map<String, ProtectedDocument> savedSessions = new TreeMap<String, ProtectedDocument>(String.CASE_INSENSITIVE_ORDER);
		if (entries != null && entries.size() > 0)
		{
			for (Map.Entry<String, ProtectedDocument> entry : entries)
			{
				if (entry != null)
				{
					String sessionId = encryptSessionId(entry.getValue().getSessionId());
					
					Long id = null;
					int count = 0;
					ContentValues values = new ContentValues();
					values.put("SessionId", sessionId);
					values.put("ServerUrl", entry.getValue().getServerUrl());
					values.put("PSIdHash", entry.getKey());
					try
					{
						// PSIdHash is the primary key, so an existing key throws
						// SQLiteConstraintException and the catch updates that row's session id
						// and URL instead.
						id = db.insertOrThrow("SessionMap", null, values);
					}
					catch (SQLiteConstraintException e)
					{
						count = db.update("SessionMap", values, "PSIdHash=?", new String[] { entry.getKey() });
					}
					if ((id != null && id != -1) || count > -1)
					{
						savedSessions.put(entry.getKey(), entry.getValue());
					}
				}
			}
		}
		db.close();
		return savedSessions;
	}

	// remove session details
	public String removeSession(String serverKey)
	{
		SQLiteDatabase db = FileSecureApplication.getDatabase();
		int rows = db.delete("SessionMap", "PSIdHash=?", new String[] { serverKey });
		db.close();
		// Returns the key only when exactly one row was removed, otherwise null.
		return rows == 1 ? serverKey : null;
	}

	private String encryptSessionId(String sessionId)
	{
		byte[] sessionIdBytes = StringResources.toBytes(sessionId);
		// The plaintext is padded to whole 16-byte blocks before AES encryption, by at least one
		// byte, and decryptSessionId removes the padding with unpad.
		byte[] rawResult = CryptUtil.encrypt(CryptUtil.pad(sessionIdBytes, padToBlockSize(sessionIdBytes.length + 1)), PayloadType.SESSION, Algorithm.AES);
		return StringResources.encode(rawResult);
	}

	private String decryptSessionId(String sessionId)
	{
		// Reverses encryptSessionId: it decodes the stored text to bytes, decrypts with the same
		// payload type and algorithm, then strips the padding.
		byte[] rawResult = CryptUtil.decrypt(StringResources.decode(sessionId), PayloadType.SESSION, Algorithm.AES);
		return new String(CryptUtil.unpad(rawResult));
	}

	// rounds the length up to the next multiple of the 16-byte block size
	private int padToBlockSize(int length)
	{
		final int blockSize = 16;
		// Example: 17 gives (17/16 + 1) * 16 = 32, while 16 is already a multiple and stays 16.
		// With the +1 from the caller, a 15-byte id pads to 16 and a 16-byte id pads to 32.
		return length % blockSize != 0 ? ((length / blockSize) + 1) * blockSize : length;
	}

	public String encodeValue(String value)
	{
		// Gives a SHA-256 digest of the value's bytes in StringResources encoding; no key is
		// involved, so equal inputs always give equal output.
		return StringResources.encode(CryptUtil.sha256(StringResources.toBytes(value)));
	}
}
