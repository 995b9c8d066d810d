package hpservice;

/**
 * The HPService stand-in's calls for the media centre: articles, search, comments.
 */
final class MediaRoutes {

    private MediaRoutes() {
    }

    static void register(HpServer s) {
    }
}
