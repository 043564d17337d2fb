package scheme;

import java.io.IOException;
import java.net.Socket;

/**
 * Scheme wraps this kind in LayeredSocketFactoryAdapter and marks the scheme layered.
 */
@Deprecated
public interface LegacyLayeredSocketFactory extends SocketFactory {

    /**
     * Returns a socket connected to the given host that is layered over an existing socket.
     */
    Socket createLayeredSocket(
            Socket socket,
            String target, int port,
            boolean autoClose) throws IOException;

}
