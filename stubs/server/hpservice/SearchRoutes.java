package hpservice;

/**
 * The HPService stand-in's calls for search, the SMS business hall, common numbers and links.
 */
final class SearchRoutes {

    private SearchRoutes() {
    }

    static void register(HpServer s) {
    }
}
