package app.policy;

/**
 * Requirement level of a policy.
 */
public enum Requirement {
	/**
	 * Indicates that a feature is required.
	 */
	REQUIRED,
	/**
	 * Indicates that a feature is recommended.
	 */
	RECOMMENDED,
	/**
	 * Indicates that a feature is optional.
	 */
	OPTIONAL
}
