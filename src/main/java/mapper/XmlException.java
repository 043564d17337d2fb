/*
 * Unchecked, so XmlMapper's callers are not forced to declare XML failures.
 */
package mapper;

/** Thrown when a value cannot be written as, or read from, XML. */
public class XmlException extends RuntimeException {

	public XmlException(Throwable cause) {
		super(cause);
	}
}
