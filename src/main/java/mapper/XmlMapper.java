/*
 * Wraps one XStream instance per mapper, reading and writing through a DOM driver with UTF-8.
 * Aliases added by aliasField, aliasClass, addImplicitCollection and deserialize all stay on that
 * instance, so they apply to every later call on the same mapper. Failures inside XStream surface
 * as XmlException.
 */
package mapper;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.AnyTypePermission;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The app's XML mapper: a thin layer over XStream. Model classes name their elements through
 * registerAliases(XmlMapper); fields marked transient are never written.
 */
public class XmlMapper {

	private final XStream xstream = new XStream(new DomDriver("UTF-8"));

	public XmlMapper() {
		xstream.addPermission(AnyTypePermission.ANY);
		// NO_REFERENCES writes a repeated object in full each time, not as a reference to its
		// first element.
		xstream.setMode(XStream.NO_REFERENCES);
	}

	public void aliasField(Class<?> owner, String field, String name) {
		xstream.aliasField(name, owner, field);
	}

	public void aliasClass(String name, Class<?> type) {
		xstream.alias(name, type);
	}

	/** The list field's items stand directly inside the owner's element; a name the owner lacks is passed over. */
	public void addImplicitCollection(Class<?> owner, String fieldName) {
		// Walks up from owner to the class that declares the field, and registers the collection
		// on that class.
		for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(fieldName);
				Type type = field.getGenericType();
				Class<?> item = null;
				// The item type comes from the list's generic argument, e.g.
				// List<ComponentConfigParam>; a raw list, a wildcard or a type variable leaves it
				// null.
				if (type instanceof ParameterizedType && ((ParameterizedType) type).getActualTypeArguments()[0] instanceof Class) {
					item = (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
				}
				xstream.addImplicitCollection(c, fieldName, item);
				return;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
	}

	public void configure(boolean ignoreUnknownElements) {
		if (ignoreUnknownElements) {
			xstream.ignoreUnknownElements();
		}
	}

	public String toXml(Object value) {
		try {
			return xstream.toXML(value);
		} catch (XStreamException e) {
			throw new XmlException(e);
		}
	}

	/** Reads xml into a new object of the given class, whatever its root element is named. */
	public Object deserialize(String xml, Class<?> type) {
		try {
			// The root tag is the first '<' that does not open "<?" or "<!": for "<?xml
			// version='1.0'?><!-- x --><resp a='1'>" the name "resp" is aliased to type.
			int start = xml.indexOf('<');
			while (start >= 0 && (xml.startsWith("<?", start) || xml.startsWith("<!", start))) {
				start = xml.indexOf('<', start + 1);
			}
			int end = start + 1;
			while (end < xml.length() && " \t\r\n/>".indexOf(xml.charAt(end)) < 0) {
				end++;
			}
			if (start >= 0) {
				xstream.alias(xml.substring(start + 1, end), type);
			}
			return xstream.fromXML(xml);
		} catch (XStreamException | IllegalArgumentException e) {
			throw new XmlException(e);
		}
	}
}
