package hpservice;

/**
 * The HPService stand-in's calls for broadband requests, fault reports, complaints, suggestions and the questionnaire.
 */
final class RequestRoutes {

    private RequestRoutes() {
    }

    static void register(HpServer s) {
    }
}
