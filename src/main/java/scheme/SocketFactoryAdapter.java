/*
 * Lets an old-style SocketFactory be used where a ConnectionSocketFactory is expected by
 * translating each call into the wrapped factory's form. Equality and hashing follow the wrapped
 * factory, so two adapters around equal factories compare equal.
 */
package scheme;

import net.ConnectTimeoutException;
import protocol.HttpContext;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Wraps a {@link SocketFactory} as {@link ConnectionSocketFactory}.
 */
@Deprecated
class SocketFactoryAdapter implements ConnectionSocketFactory {

    private final SocketFactory delegate;

    SocketFactoryAdapter(final SocketFactory delegate) {
        super();
        this.delegate = delegate;
    }

    @Override
    public boolean isSocketClosed(final Socket socket) {
        return this.delegate.isSocketClosed(socket);
    }

    @Override
    public Socket connectSocket(
            final Socket sock,
            final InetSocketAddress remoteAddress,
            final InetSocketAddress localAddress,
            final HttpContext context)
            throws ConnectTimeoutException, SocketException, UnknownHostException {
        // The address is split into host name and port for the legacy call.
        // InetSocketAddress.getHostName may do a reverse lookup when the address was built from an
        // IP.
        String host = remoteAddress.getHostName();
        int port = remoteAddress.getPort();
        InetAddress localHost = null;
        int localPort = 0;
        // With no local address, the legacy call gets a null host and port 0.
        if (localAddress != null) {
            localHost = localAddress.getAddress();
            localPort = localAddress.getPort();
        }
        return this.delegate.connectSocket(
                sock,
                host, port,
                localHost, localPort,
                context);
    }

    @Override
    public Socket createSocket(final HttpContext context) {
        // The context is ignored, since the legacy factory makes sockets without one.
        return this.delegate.createSocket();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        SocketFactory d1 = this.delegate;
        // Another adapter is unwrapped to its delegate, and any other object is compared with the
        // delegate directly. As a result, an adapter also equals its own wrapped factory.
        Object d2 = obj instanceof SocketFactoryAdapter ? ((SocketFactoryAdapter) obj).delegate : obj;
        return d1.equals(d2);
    }

    @Override
    public int hashCode() {
        return this.delegate.hashCode();
    }

}
