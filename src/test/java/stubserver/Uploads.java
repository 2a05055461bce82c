package stubserver;

/** Test code alone: the server loses the files it kept from uploads. */
public final class Uploads {

    private Uploads() {
    }

    /** Drops every kept upload; the URL one of them was served at. */
    public static String drop(StubServer server) {
        synchronized (server) {
            String path = server.store().uploads.keySet().iterator().next();
            server.store().uploads.clear();
            return "http://" + server.address() + path;
        }
    }
}
