package hpservice;

/**
 * The HPService stand-in's calls for ring-back tones.
 */
final class RingRoutes {

    private RingRoutes() {
    }

    static void register(HpServer s) {
    }
}
