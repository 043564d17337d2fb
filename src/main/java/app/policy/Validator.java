package app.policy;

import z0.Key2;

/**
 * Interface that must be implemented for a key to be validated.
 */
public interface Validator {
	/**
	 * Returns whether the request passes for the given file key and Key2; a failure may also be
	 * reported by throwing ValidationException.
	 */
	boolean validate(Request request, byte[] fileKey, Key2 key2) throws ValidationException;
}
