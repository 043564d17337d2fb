package scheme;

import protocol.HttpContext;

import java.io.IOException;
import java.net.Socket;

/**
 *
 * A factory for creating layered sockets.
 */
@Deprecated
public interface LayeredConnectionSocketFactory extends ConnectionSocketFactory {

    /**
     * Returns a socket connected to the given host that is layered over an existing socket.
     *
     * @param socket the existing socket (plain)
     * @param target the host to which the socket should be connected
     * @param port the port to which the socket should be connected
     * @param context the context
     */
    Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
            throws IOException;

}
