package hpservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for HPService's push server (server_3001), which can't be had: a socket.io server
 * (netty-socketio, Engine.IO 4 / Socket.IO protocol 5, the protocol of the app's io.socket client)
 * on 127.0.0.1 beside the HTTP stand-in. It records each user who identifies ("identityUserInfo")
 * and pushes "get broadcast", "chatbroadcast" and "sendPromptMenu" events to a user who is online.
 */
public class PushServer {

    private final SocketIOServer io;
    private final int port;
    /** The user's number to the connection they last identified on. */
    private final Map<String, SocketIOClient> online = new ConcurrentHashMap<String, SocketIOClient>();
    /** The user's number to what they last sent with identityUserInfo. */
    public final Map<String, JSONObject> identities = new ConcurrentHashMap<String, JSONObject>();

    private PushServer(int port) {
        this.port = port;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        io = new SocketIOServer(config);
        io.addEventListener("identityUserInfo", Object.class, (client, data, ack) -> {
            JSONObject who = JSON.parseObject(JSON.toJSONString(data));
            String number = who.getString("mobileTeleNo");
            if (number != null && !number.isEmpty()) {
                online.values().remove(client);
                identities.put(number, who);
                online.put(number, client);
            }
        });
        io.addDisconnectListener(client -> online.values().remove(client));
    }

    /** Starts a push server on a free port. */
    static PushServer start() throws IOException {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        PushServer push = new PushServer(port);
        push.io.start();
        return push;
    }

    public int port() {
        return port;
    }

    public void stop() {
        io.stop();
    }

    /** Whether the user is connected and identified. */
    public boolean online(String number) {
        SocketIOClient c = online.get(number);
        return c != null && c.isChannelOpen();
    }

    /** Sends the event with its one text argument to the user; false when the user is offline. */
    public boolean push(String number, String event, String text) {
        SocketIOClient c = online.get(number);
        if (c == null || !c.isChannelOpen()) {
            return false;
        }
        c.sendEvent(event, text);
        return true;
    }
}
