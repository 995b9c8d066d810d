package hpservice;

/**
 * The HPService stand-in's calls for value-added services, campaigns, share campaign and the lucky draw.
 */
final class VasRoutes {

    private VasRoutes() {
    }

    static void register(HpServer s) {
    }
}
