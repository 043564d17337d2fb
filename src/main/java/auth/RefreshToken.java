/*
 * Keeps a refresh token as plain text in memory and encrypted in requestDataRT, and only
 * requestDataRT is written to XML. Before a write, encryptToken must run with the request key so
 * that the encrypted data matches the token. After a read, decryptToken loads the key into the
 * request data and rebuilds the plain token from it. registerAliases names the request-data
 * element and lets the request data register its own aliases.
 */
package auth;

import com.obdetor.filesecure.asc.AscDataBase;
import com.obdetor.filesecure.asc.AscRequestData;
import com.obdetor.filesecure.asc.AscRequestKey;
import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import errors.AppException;
import mapper.XmlMapper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a refresh token both as plain text and as encrypted request data. Both directions encode
 * it as UTF-16LE, so they must stay matched.
 */
public class RefreshToken implements PojoXmlConvertable {

	/**
	 * Transient, so XmlMapper never writes it; after reading XML it stays null until decryptToken
	 * runs.
	 */
	private transient String token = null;

	private AscRequestData requestDataRT = new AscRequestData();

	public void encryptToken(AscRequestKey keyData) throws AppException {
		// With no token, the request data is left as it was.
		if (token != null) {
			try {
				requestDataRT.encryptRequest(keyData,
						token.getBytes("UTF-16LE"));
			} catch (UnsupportedEncodingException e) {
				// UTF-16LE is a charset every Java platform must support, so this catch is not
				// reached in practice.
				e.printStackTrace();
			}
		}
	}

	public void decryptToken(AscRequestKey keyData) throws AppException {
		Map<String, Object> dataSet = new HashMap<String, Object>();
		// The key must be loaded under "FS_REQUEST_KEY" before the decrypted data is read.
		dataSet.put("FS_REQUEST_KEY", keyData);
		requestDataRT.loadRequestKey(dataSet);

		byte[] data = requestDataRT.getDecryptedData();
		try {
			token = new String(data, "UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public AscDataBase getRequestDataRT() {
		return requestDataRT;
	}

	public String getToken() {
		return token;
	}

	@Override
	public void registerAliases(XmlMapper mapper) {
		// Serialises the request data under the name "request-data".
		mapper.aliasField(getClass(), "requestDataRT",
				"request-data");
		// Delegates so that the nested request data's own field names are aliased on the same
		// mapper.
		requestDataRT.registerAliases(mapper);
	}

	public void setRequestDataRT(AscRequestData requestDataRT) {
		this.requestDataRT = requestDataRT;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
