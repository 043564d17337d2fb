package mapper;

/** Makes the mappers the tasks and file readers use. */
public class XmlSerializerFactory {

	public static JsonMapper create() {
		return new JsonMapper();
	}
}
