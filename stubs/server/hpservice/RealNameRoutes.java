package hpservice;

/**
 * The HPService stand-in's calls for real-name registration.
 */
final class RealNameRoutes {

    private RealNameRoutes() {
    }

    static void register(HpServer s) {
    }
}
