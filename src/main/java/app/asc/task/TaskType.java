package app.asc.task;

/**
 * Each task returns one of these from getType(). DownloadTask also passes its type to resolveFor
 * when building the file name.
 */
public enum TaskType {
	PING, // ping task
	VERIFY_AUTH,// verify authentication
	OPEN_FILE_REQ,// open file request
	FILE_DEC,// decrypt file
	FILE_READ,
	MAIL_ATTACHMENT_SAVE,// save attachment
	TERMINATE_SESSION,// terminate session
	VERIFY_HASH,
	UPLOAD,// upload task
	CHECK_STATUS,// check status task
	DOWNLOAD, // download task
	FILE_DELETE, // delete file task
	GET_SESSION_KEY, // request a session key
	GET_REFRESH_TOKEN,
	AUTH_BY_RT,
	EXPIRE_RT,
	OPEN_LINK,
	UNPROTECT_FILE_REQ,
	FILE_SAVE;
}
