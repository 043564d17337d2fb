/*
 * Lets a legacy layered factory serve both socket interfaces. Plain socket calls go through the
 * superclass wrapper, and layered ones go to the same object here.
 */
package scheme;

import protocol.HttpContext;

import java.io.IOException;
import java.net.Socket;

/**
 * Wraps legacy {@link LegacyLayeredSocketFactory} as {@link LayeredConnectionSocketFactory}.
 */
@Deprecated
class LayeredSocketFactoryAdapter extends SocketFactoryAdapter implements LayeredConnectionSocketFactory {

    private final LegacyLayeredSocketFactory delegate2;

    LayeredSocketFactoryAdapter(final LegacyLayeredSocketFactory delegate) {
        super(delegate);
        this.delegate2 = delegate;
    }

    @Override
    public Socket createLayeredSocket(
            final Socket socket, final String target, final int port, final HttpContext context) throws IOException {
        // The HTTP context is not passed on, and autoClose is always true.
        return this.delegate2.createLayeredSocket(socket, target, port, true);
    }

}
