package hpservice;

/**
 * The HPService stand-in's calls for the VIP club: merchants, nearby, green channel.
 */
final class VipRoutes {

    private VipRoutes() {
    }

    static void register(HpServer s) {
    }
}
