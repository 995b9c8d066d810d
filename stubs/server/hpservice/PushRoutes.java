package hpservice;

/**
 * The HPService stand-in's calls for push messages, the inbox, the IVR menu and the push server.
 */
final class PushRoutes {

    private PushRoutes() {
    }

    static void register(HpServer s) {
    }
}
