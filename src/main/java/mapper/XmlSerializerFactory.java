/*
 * Every call gives a new mapper, so aliases registered on one never reach another.
 */
package mapper;

/** Makes the mappers the tasks and file readers use. */
public class XmlSerializerFactory {

	public static XmlMapper create() {
		return new XmlMapper();
	}
}
