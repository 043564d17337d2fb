/*
 * Holds one process-wide Releasable whose release hook does nothing, created on first request.
 */
package fragment;

public class DefaultHandler implements Releasable {

    private static DefaultHandler instance;

    /**
     * Creates the instance on the first call, checking again under the class lock so that
     * concurrent first calls share one instance.
     */
    public static DefaultHandler getInstance() {
        if (instance == null) {
            synchronized (DefaultHandler.class) {
                if (instance == null) {
                    instance = new DefaultHandler();
                }
            }
        }
        return instance;
    }

    @Override
    public void release() {
    }
}
