package com.obdetor.filesecure.asc;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import java.util.Map;

import mapper.XmlMapper;

/**
 * The Class AscSecureKey represents the ASC secure key.
 */
public class AscSecureKey implements PojoXmlConvertable {

	/** The FS client public data. */
	private AscClientPubData fsClientPubData;
	
	/** The FS client pub server private data. */
	private AscServerPriData fsClientPubServerPriData;
	
	/** The FS session data. */
	private SessionEncryptedData fsSessionData;

	/** Instantiates a new asc secure key. */
	public AscSecureKey() {
		fsClientPubData = null;
		fsClientPubServerPriData = null;
		fsSessionData = null;
	}

	/**
	 * Load server private data.
	 *
	 * @param map the map
	 */
	public void loadServerPrivateData(Map<String, Object> map) {
		// Does nothing when no server-private data is present, so it can be called on any secure
		// key.
		if (fsClientPubServerPriData != null)
			fsClientPubServerPriData.loadServerKey(map);
	}

	/**
	 * Load from map.
	 *
	 * @param map the map
	 */
	public void loadFromMap(Map<String, Object> map) {
		// Absent entries leave the field null. An entry of the wrong type throws
		// ClassCastException.
		fsClientPubData = (AscClientPubData) map.get("FS_CLIENT_PUB_DATA");
		fsClientPubServerPriData = (AscServerPriData) map
				.get("FS_CLIENT_PUB_SERVER_PRI_DATA");
		fsSessionData = (SessionEncryptedData) map.get("FS_SESSION_DATA");
	}

	/**
	 * Gets the FS client public data.
	 *
	 * @return the FS client public data
	 */
	public AscClientPubData getFsClientPubData() {
		return fsClientPubData;
	}

	/**
	 * Gets the FS client pub server private data.
	 *
	 * @return the FS client pub server private data
	 */
	public AscServerPriData getFsClientPubServerPriData() {
		return fsClientPubServerPriData;
	}

	/**
	 * Gets the FS secure data.
	 *
	 * @return the FS secure data
	 */
	public AscDataBase getFsSecureData() {
		AscDataBase data;
		// The first non-null one wins: client public data, then client-pub server-private data,
		// then session data. The result is null if all are absent.
		data = fsClientPubData != null ? fsClientPubData
				: fsClientPubServerPriData;
		if (data == null)
			data = fsSessionData;
		return data;
	}

	/**
	 * Gets the FS session data.
	 *
	 * @return the FS session data
	 */
	public SessionEncryptedData getFsSessionData() {
		return fsSessionData;
	}

	@Override
	public void registerAliases(XmlMapper asc) {
		// Only the fields that are present get aliases.
		if (fsClientPubData != null) {
			asc.aliasField(getClass(), "fsClientPubData", "client_pub-data");
			fsClientPubData.registerAliases(asc);
		}
		if (fsClientPubServerPriData != null) {
			asc.aliasField(getClass(), "fsClientPubServerPriData",
					"client_pub-server_pri-data");
			fsClientPubServerPriData.registerAliases(asc);
		}
		if (fsSessionData != null) {
			asc.aliasField(getClass(), "fsSessionData", "session-data");
			fsSessionData.registerAliases(asc);
		}
	}

	/**
	 * Sets the FS client public data.
	 *
	 * @param fsClientPubData the new FS client public data
	 */
	public void setFsClientPubData(AscClientPubData fsClientPubData) {
		this.fsClientPubData = fsClientPubData;
	}

	/**
	 * Sets the FS client pub server private data.
	 *
	 * @param fsClientPubServerPriData the new FS client pub server private data
	 */
	public void setFsClientPubServerPriData(
			AscServerPriData fsClientPubServerPriData) {
		this.fsClientPubServerPriData = fsClientPubServerPriData;
	}

	/**
	 * Sets the FS session data.
	 *
	 * @param fsSessionData the new FS session data
	 */
	public void setFsSessionData(SessionEncryptedData fsSessionData) {
		this.fsSessionData = fsSessionData;
	}
}
