/*
 * Keeps refresh tokens encrypted in the RefreshTokenMap table, one row per PSIdHash key, behind a
 * single lazily created instance. serialize turns a token into encrypted text with the inherited
 * encryptString. putTransformed upserts that text under the entry's key and records the entry as
 * stored. loadAll decrypts every row back into tokens, and removeToken deletes one key. Each
 * database method gets the database from FileSecureApplication and closes it before returning.
 */
package app.history;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.obdetor.filesecure.application.FileSecureApplication;

import java.util.HashMap;
import java.util.Map;

import app.files.EncryptedValueMapper;
import crypto.Algorithm;
import crypto.PayloadType;

/*
 * Class for saving refresh token
 */
public class RefreshTokenStore extends EncryptedValueMapper<auth.RefreshToken>
{

	private static RefreshTokenStore instance;

	private static final Algorithm cipher = Algorithm.AES;

	private static final PayloadType storageMode = PayloadType.SESSION;

	private RefreshTokenStore()
	{
		super(cipher, storageMode, 16);
	}

	public static RefreshTokenStore getInstance()
	{
		if (instance == null)
		{
			instance = new RefreshTokenStore();
		}
		return instance;
	}


	@Override
	protected String serialize(auth.RefreshToken value)
	{
		return encryptString(value.getToken());
	}

	@Override
	protected void putTransformed(HashMap<String, auth.RefreshToken> transformedValues, Map.Entry<String, auth.RefreshToken> entry,
			String serialized)
	{
		SQLiteDatabase db = FileSecureApplication.getDatabase();
		Long id = null;
		int count = 0;
		ContentValues values = new ContentValues();
		values.put("RefreshToken", serialized);
		values.put("PSIdHash", entry.getKey());
		try
		{
			// PSIdHash is the primary key, so a repeated key throws SQLiteConstraintException and
			// the catch rewrites the existing row instead, making this an upsert.
			id = db.insertOrThrow("RefreshTokenMap", null, values);
		}
		catch (SQLiteConstraintException e)
		{
			count = db.update("RefreshTokenMap", values, "PSIdHash=?", new String[] { entry.getKey() });
		}
		finally
		{
			db.close();
		}
		if ((id != null && id != -1) || count > -1)
		{
			transformedValues.put(entry.getKey(), entry.getValue());
		}
	}

	
	// loads refresh token map
	public Map<String, auth.RefreshToken> loadAll()
	{
		SQLiteDatabase db = FileSecureApplication.getDatabase();
		HashMap<String, auth.RefreshToken> values = new HashMap<String, auth.RefreshToken>();
		Cursor cursor = db.rawQuery("select * from RefreshTokenMap;", null);
		while (cursor.moveToNext())
		{
			auth.RefreshToken tokenStore = new auth.RefreshToken();

			String serverKey = cursor.getString(cursor.getColumnIndex("PSIdHash"));
			// Rows hold the encrypted text written by putTransformed, so decryptString yields the
			// plain token again.
			tokenStore.setToken(decryptString(cursor.getString(cursor.getColumnIndex("RefreshToken"))));
			values.put(serverKey, tokenStore);
		}
		cursor.close();
		db.close();
		return values;
	}

	
	// remove refresh token
	public String removeToken(String serverKey)
	{
		SQLiteDatabase db = FileSecureApplication.getDatabase();
		int rows = db.delete("RefreshTokenMap", "PSIdHash=?", new String[] { serverKey });
		db.close();
		// Returns the key only when exactly one row was deleted; an unknown key gives null.
		return rows == 1 ? serverKey : null;
	}
}
