package scheme;

import net.ConnectTimeoutException;
import protocol.HttpContext;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * The interface for sockets creation.
 */
@Deprecated
public interface ConnectionSocketFactory {

    /**
     * Creates a socket.
     *
     * @param context the actual HTTP context
     */
    Socket createSocket(HttpContext context);

    /**
     * Connects the socket to the target host with the given remote address.
     *
     * @param sock the socket to connect
     * @param remoteAddress the remote address to connect to
     * @param localAddress  the local address to bind the socket to,
     *             or {@code null} for any
     * @param context the actual HTTP context
     *
     * @return  the connected socket
     */
    Socket connectSocket(
            Socket sock,
            InetSocketAddress remoteAddress,
            InetSocketAddress localAddress,
            HttpContext context)
            throws ConnectTimeoutException, SocketException, UnknownHostException;

    /**
     * Reports whether the given socket is closed. The adapters here pass the call unchanged to the
     * wrapped SocketFactory.
     */
    boolean isSocketClosed(final Socket socket);

}
