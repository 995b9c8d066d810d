package hpservice;

/**
 * The HPService stand-in's calls for the home page and main tabs: campaigns, menu, bill tile, update, settings.
 */
final class HomeRoutes {

    private HomeRoutes() {
    }

    static void register(HpServer s) {
    }
}
