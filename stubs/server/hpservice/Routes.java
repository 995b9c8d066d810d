package hpservice;

/**
 * The calls the HPService stand-in answers, each as the app sends it and reads its reply.
 */
final class Routes {

    private Routes() {
    }

    static void register(HpServer s) {
    }
}
