package hpservice;

/**
 * The HPService stand-in's calls for business appointments: 3G businesses, data packs, 186 lines, handsets, addresses.
 */
final class BookingRoutes {

    private BookingRoutes() {
    }

    static void register(HpServer s) {
    }
}
