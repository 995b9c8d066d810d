package hpservice;

/**
 * The HPService stand-in's calls for the account tab: spending, packages, points, payments, bills, bookings and repairs lists.
 */
final class MyAccountRoutes {

    private MyAccountRoutes() {
    }

    static void register(HpServer s) {
    }
}
