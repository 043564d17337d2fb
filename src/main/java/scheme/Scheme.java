package scheme;

import util.Args;
import util.LangUtils;

import java.util.Locale;

/**
 * Encapsulates specifics of a protocol scheme such as "http" or "https".
 * Schemes are identified by lowercase names.
 */
@Deprecated
public final class Scheme {
    /** The name of this scheme, in lowercase. (e.g. http, https) */
    private final String name;

    /** The socket factory for this scheme */
    private final ConnectionSocketFactory socketFactory;

    /** The default port for this scheme */
    private final int port;

    /** Indicates whether this scheme allows for layered connections */
    private final boolean layered;

    /** A string representation, for {@link #toString toString}. */
    private String schemeString;

    /**
     * Creates a new protocol scheme.
     *
     * @param name      the scheme name, for example "http".
     *                  The name will be converted to lowercase.
     * @param factory   the factory for creating sockets for communication
     *                  with this scheme
     * @param port      the default port for this scheme
     */
    @Deprecated
    public Scheme(final String name,
                  final SocketFactory factory,
                  final int port) {
        super();
        Args.notNull(name, "Scheme name");
        Args.notNull(factory, "Socket factory");
        // The default port must lie in 1..65535.
        Args.check(port > 0 && port <= 0xffff, "Port is invalid");

        // Locale.ENGLISH keeps the lowercased name the same under any default locale; for example,
        // Turkish would turn "I" into a dotless i.
        this.name = name.toLowerCase(Locale.ENGLISH);
        // The layered flag follows the factory's type, and so does the adapter chosen to wrap it.
        if (factory instanceof LegacyLayeredSocketFactory) {
            this.socketFactory = new LayeredSocketFactoryAdapter((LegacyLayeredSocketFactory) factory);
            this.layered = true;
        } else {
            this.socketFactory = new SocketFactoryAdapter(factory);
            this.layered = false;
        }
        this.port = port;
    }

    /**
     * Obtains the default port.
     */
    public final int getPort() {
        return port;
    }

    /**
     * Obtains the scheme name.
     */
    public final String getName() {
        return this.name;
    }

    /**
     * Obtains the socket factory.
     */
    public final ConnectionSocketFactory getSocketFactory() {
        return this.socketFactory;
    }

    /**
     * Indicates whether this scheme allows for layered connections.
     */
    public final boolean isLayered() {
        return this.layered;
    }

    /**
     * Resolves the correct port for this scheme.
     * Returns the given port if it is valid, or the default
     * port otherwise.
     *
     * @param port      the port to be resolved
     */
    public final int resolvePort(final int port) {
        // Zero or a negative port gives the default; for example, -1 on a scheme with port 443
        // gives 443. Any positive value comes back unchanged, even above 65535.
        return port <= 0 ? this.port : port;
    }

    /**
     * Return a string representation of this object.
     */
    @Override
    public final String toString() {

        if (this.schemeString == null) {
            // Built once and then reused, which is fine because name and port never change; for
            // example, "https:443".
            this.schemeString = this.name + ':' + Integer.toString(port);
        }

        return this.schemeString;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Scheme) {
            Scheme that = (Scheme) obj;
            // The socket factory takes no part in equality. hashCode uses the same three fields,
            // so the two stay consistent.
            return this.name.equals(that.name)
                    && this.port == that.port
                    && this.layered == that.layered;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = LangUtils.hash(hash, this.port);
        hash = LangUtils.hash(hash, this.name);
        hash = LangUtils.hash(hash, this.layered);
        return hash;
    }


}
