package com.telbetia.socket;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Socket.io client for the push server. The wire work (Engine.IO 4 over HTTP long-polling, upgraded
 * to WebSocket when the server offers it) is done by io.socket's client; this class keeps the
 * connect/emit/Handler surface the app uses. Handler callbacks run in order on one thread owned by
 * this client, so a callback may block (PushService.onError sleeps before reconnecting) without
 * stalling the socket itself. The library's own reconnection is off: the caller reconnects.
 */
public class SocketIOClient {

	/**
	 * Callbacks for one connection.
	 */
	public interface Handler {
		/** The socket joined the server (namespace connect acknowledged). */
		public void onConnect();

		/** A server event: its name and its arguments. */
		public void on(String event, JSONArray arguments);

		/** A "message" event whose one argument is text. */
		public void onMessage(String message);

		/** A "message" event whose one argument is a JSON object. */
		public void onJSON(JSONObject json);

		/** The connection closed; code follows WebSocket close codes (1000 normal, 1006 lost). */
		public void onDisconnect(int code, String reason);

		/** A connect attempt failed, or the server refused the connection. */
		public void onError(Exception error);

		/** The socket joined a namespace other than "/", given as its path. */
		public void onConnectToEndpoint(String endpoint);
	}

	private static final String EVENT_MESSAGE = "message";

	private final URI mURI;
	private final Handler mHandler;
	private final Socket mSocket;
	private final ExecutorService mCallbacks;

	public SocketIOClient(URI uri, Handler handler) {
		mURI = uri;
		mHandler = handler;
		ThreadPoolExecutor callbacks = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "SocketIOClient " + mURI);
				t.setDaemon(true);
				return t;
			}
		});
		// The worker ends when idle and is started again for the next callback, so a client
		// that is dropped leaves no thread behind.
		callbacks.allowCoreThreadTimeOut(true);
		mCallbacks = callbacks;
		IO.Options options = new IO.Options();
		options.forceNew = true;
		options.reconnection = false;
		mSocket = IO.socket(uri, options);
		listen();
	}

	private void listen() {
		mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				final String nsp = mURI.getPath();
				post(new Runnable() {
					public void run() {
						if (nsp != null && nsp.length() > 0 && !"/".equals(nsp)) {
							mHandler.onConnectToEndpoint(nsp);
						}
						mHandler.onConnect();
					}
				});
			}
		});
		mSocket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				final String reason = args.length > 0 ? String.valueOf(args[0]) : "";
				// The client's or the server's own disconnect is a normal close; anything else
				// (transport close or error, ping timeout) is a lost connection.
				final int code = ("io client disconnect".equals(reason) || "io server disconnect"
						.equals(reason)) ? 1000 : 1006;
				post(new Runnable() {
					public void run() {
						mHandler.onDisconnect(code, reason);
					}
				});
			}
		});
		mSocket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				Object cause = args.length > 0 ? args[0] : null;
				final Exception error = cause instanceof Exception ? (Exception) cause
						: new IOException("connect error: " + cause);
				post(new Runnable() {
					public void run() {
						mHandler.onError(error);
					}
				});
			}
		});
		// Every server event arrives here as [name, arg...]; an ack callback, if the server asked
		// for one, comes last and is left out.
		mSocket.onAnyIncoming(new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				if (args.length == 0) return;
				final String event = String.valueOf(args[0]);
				final JSONArray arguments = new JSONArray();
				for (int i = 1; i < args.length; i++) {
					if (!(args[i] instanceof Ack)) arguments.put(args[i]);
				}
				post(new Runnable() {
					public void run() {
						dispatch(event, arguments);
					}
				});
			}
		});
	}

	private void dispatch(String event, JSONArray arguments) {
		if (EVENT_MESSAGE.equals(event) && arguments.length() == 1) {
			Object data = arguments.opt(0);
			if (data instanceof String) {
				mHandler.onMessage((String) data);
				return;
			}
			if (data instanceof JSONObject) {
				mHandler.onJSON((JSONObject) data);
				return;
			}
		}
		mHandler.on(event, arguments);
	}

	private void post(Runnable callback) {
		mCallbacks.execute(callback);
	}

	/**
	 * Starts connecting in the background; onConnect or onError tells how it went. Does nothing
	 * while already connected.
	 */
	public void connect() {
		mSocket.connect();
	}

	/**
	 * Closes the connection; onDisconnect follows if it was open.
	 */
	public void disconnect() throws IOException {
		mSocket.disconnect();
	}

	public boolean isConnected() {
		return mSocket.connected();
	}

	/**
	 * Sends an event whose arguments are the elements of the array. Sent at once when connected,
	 * otherwise kept until the next connect.
	 */
	public void emit(String name, JSONArray arguments) {
		List<Object> args = new ArrayList<Object>();
		for (int i = 0; i < arguments.length(); i++) {
			args.add(arguments.opt(i));
		}
		mSocket.emit(name, args.toArray());
	}
}
