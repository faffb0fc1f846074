/*
 * A daemon thread accepts connections and gives each its own daemon thread; serve cuts the
 * incoming text into stanzas with next and answers each in answer. An auth set stores the
 * username, lowercased, with that connection's writer and wakes awaitLogin; send writes to the
 * stored writer. Other iq get or set stanzas get an empty result, and anything that is neither the
 * stream opening nor an iq gets no reply.
 */
package com.braviria.stubs;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推送服务器（androidpn 的 XMPP 服务器）的替身，只供测试和启动使用。
 * 在 127.0.0.1 上接受 Smack 3.2.1 的连接和非 SASL 登录（jabber:iq:auth），记住哪个用户在哪个连接上，
 * 并能把调用者给的通知（id, apiKey, title, message, uri）发给已登录的用户。
 * 不重做管理设备的服务器：没有 TLS、SASL、花名册、持久化。
 */
public class PushServer {

	private final ServerSocket server;
	private final List<Socket> sockets = new ArrayList<Socket>();
	private final Map<String, Writer> users = new HashMap<String, Writer>();

	/** 在 127.0.0.1 的 port 端口（0 = 任一空闲端口）启动 */
	public static PushServer start(int port) throws IOException {
		return new PushServer(port);
	}

	private PushServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		daemon(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket socket = server.accept();
						synchronized (sockets) {
							sockets.add(socket);
						}
						daemon(new Runnable() {
							public void run() {
								serve(socket);
							}
						});
					}
				} catch (IOException e) {
				}
			}
		});
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
		synchronized (sockets) {
			for (Socket s : sockets) {
				s.getOutputStream().write("</stream:stream>".getBytes());
				s.close();
			}
		}
	}

	/** 等到 user 登录（最多 millis 毫秒） */
	public synchronized boolean awaitLogin(String user, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!users.containsKey(user.toLowerCase())) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return false;
			}
			wait(left);
		}
		return true;
	}

	/** 给已登录的 user 发一条通知 */
	public void send(String user, String id, String apiKey, String title, String message, String uri) throws IOException {
		Writer out;
		synchronized (this) {
			out = users.get(user.toLowerCase());
		}
		write(out, "<iq type=\"set\" id=\"push-" + id + "\"><notification xmlns=\"androidpn:iq:notification\">"
				+ "<id>" + id + "</id><apiKey>" + apiKey + "</apiKey><title>" + title + "</title>"
				+ "<message>" + message + "</message><uri>" + uri + "</uri></notification></iq>");
	}

	private void serve(Socket socket) {
		try {
			Reader in = new InputStreamReader(socket.getInputStream(), "UTF-8");
			Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			StringBuilder buf = new StringBuilder();
			char[] cbuf = new char[4096];
			for (int n; (n = in.read(cbuf)) > 0;) {
				buf.append(cbuf, 0, n);
				for (String stanza; (stanza = next(buf)) != null;) {
					answer(stanza, out);
				}
			}
		} catch (IOException e) {
		}
	}

	// 从 buf 取出一个完整的元素（或流的开/关标签），不完整时返回 null
	private static String next(StringBuilder buf) {
		while (buf.length() > 0 && buf.charAt(0) != '<') {
			buf.deleteCharAt(0);
		}
		int gt = buf.indexOf(">");
		if (gt < 0) {
			return null;
		}
		int end = gt + 1;
		if (buf.charAt(1) != '?' && buf.charAt(1) != '/' && buf.charAt(gt - 1) != '/' && !buf.toString().startsWith("<stream:stream")) {
			String name = buf.substring(1, gt).split("[ />]")[0];
			int close = buf.indexOf("</" + name + ">");
			if (close < 0) {
				return null;
			}
			end = close + name.length() + 3;
		}
		String stanza = buf.substring(0, end);
		buf.delete(0, end);
		return stanza;
	}

	private void answer(String stanza, Writer out) throws IOException {
		if (stanza.startsWith("<stream:stream")) {
			write(out, "<?xml version='1.0'?><stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" id=\"push\">");
		} else if (stanza.startsWith("<iq")) {
			String id = attr(stanza, "id");
			String type = attr(stanza, "type");
			if (stanza.contains("jabber:iq:auth") && "get".equals(type)) {
				write(out, "<iq type=\"result\" id=\"" + id + "\"><query xmlns=\"jabber:iq:auth\"><username/><password/><resource/></query></iq>");
			} else if (stanza.contains("jabber:iq:auth")) {
				String user = stanza.substring(stanza.indexOf("<username>") + 10, stanza.indexOf("</username>"));
				write(out, "<iq type=\"result\" id=\"" + id + "\"/>");
				synchronized (this) {
					users.put(user.toLowerCase(), out);
					notifyAll();
				}
			} else if ("get".equals(type) || "set".equals(type)) {
				write(out, "<iq type=\"result\" id=\"" + id + "\"/>");
			}
		}
	}

	private static String attr(String stanza, String name) {
		int i = stanza.indexOf(" " + name + "=\"");
		if (i < 0) {
			return null;
		}
		i += name.length() + 3;
		return stanza.substring(i, stanza.indexOf('"', i));
	}

	private static void write(Writer out, String xml) throws IOException {
		synchronized (out) {
			out.write(xml);
			out.flush();
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}
}
