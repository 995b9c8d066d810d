package hpservice;

/**
 * The HPService stand-in's calls for the account calls: SMS codes and password reset.
 */
final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(HpServer s) {
    }
}
