package hpservice;

/**
 * The HPService stand-in's calls for customer-service chat: robot, agent, pictures.
 */
final class ChatRoutes {

    private ChatRoutes() {
    }

    static void register(HpServer s) {
    }
}
