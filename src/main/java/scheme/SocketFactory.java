package scheme;

import net.ConnectTimeoutException;
import protocol.HttpContext;

import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * This interface represents a factory for sockets on the client side.
 */
@Deprecated
public interface SocketFactory {

    /**
     * Creates a new socket.
     *
     * @return a new socket
     */
    Socket createSocket();

    /**
     * Connects a socket to the target host.
     *
     * @param sock      the socket to connect
     * @param host      the name/IP of the target host
     * @param port      the port on the host
     * @param localAddress
     *                  the local address to bind the socket to,
     *                  or <code>null</code> for any
     *
     * @param localPort
     *                  the port on the local host to bind to
     *
     * @param context   the context of the connection
     *
     * @return the connected socket
     */
    Socket connectSocket(Socket sock, String host, int port,
                                InetAddress localAddress, int localPort,
                                HttpContext context)
            throws ConnectTimeoutException, SocketException, UnknownHostException;

    /**
     * Reports whether the socket is closed. ConnectionSocketFactory.isSocketClosed reaches this
     * through SocketFactoryAdapter with the same socket.
     */
    boolean isSocketClosed(Socket socket);

}
