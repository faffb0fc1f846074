/*
 * Answers each request on a daemon pool thread. handle routes by path, and /android/NAME.do goes
 * to answer under the instance lock, so changes to the loaded JSON happen one at a time. An aac001
 * or personId naming no known person gives an empty page for any method. An unknown NAME or any
 * exception gives 500 with the exception text, and other paths give 404. Lists are cut into pages
 * from start and limit, and pick keeps only the named keys, with missing ones as empty strings.
 * The constructor returns once the server has started.
 */
package com.braviria.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * 医保中心服务器的替身，只供测试和启动使用。只讲 https：证书（127.0.0.1）每个 JVM 由 JDK 的 keytool 在临时目录里
 * 新生成一次，trustStore() 是只含这张证书的信任库（口令 PASSWORD），由调用者交给客户端。
 * 代替应用调用的 <server>/android/METHOD.do（表单 POST，UTF-8，回 JSON；ZCFG_CX_DETAIL 回 HTML）
 * 和 GET /version.xml（启动时给的版本号和它自己提供的安装包 /siclient.apk）。
 * 数据读自 class path 上的 /office-data.json；注册、绑定设备、挂失、就诊登记只留在内存里。
 * 测试人员（密码都是 123456）：
 *   1001 张伟 220102198001010011 已实名认证，未绑定设备（首次登录时绑定），各类记录齐全
 *   1002 李娜 220103198505050022 未实名认证
 *   1003 王强 220104197203030033 已实名认证，已绑定另一台设备 860000000000001
 *   1004 赵敏 220105199012120044 已实名认证，未绑定设备，没有审批记录
 */
public class OfficeServer {

	private static final String GRQY_XX = "aac001 aac003 aac002 aac004 aac006 aac007 aab001 aab004 aac020 ckc015 aae006 aae007 aae005 ckc304 aac031 akc020 akc021 ckc250 ckc251 zkc002 zkc003 zkc004 zkc100 cjt001 aae008 qdxtrq ckc257 akb020 cjt020 cjt021 cjt026 aae013 aae140 aae041 aae042 aae036 akc160 aae030 aae121 aae031 ybkaae140";
	private static final String XFINFO = "aae040 akb021 akc264 akc260 zkc025 zkc024 ckc282 ckc285 akc253 zkc033 akc255 akc261 akc252";
	private static final String SPINFO = "akc173 ckc053 akc170 akb021 akc172 aka120_1 aae100 aae030 aae031 aae013";

	public static final String PASSWORD = "office-stand-in";

	private static File dir;
	private static SSLContext tls;

	private final HttpsServer server;
	private final int version;
	private final JSONObject data;

	public OfficeServer(int port, int version) throws Exception {
		this.version = version;
		InputStream in = OfficeServer.class.getResourceAsStream("/office-data.json");
		data = new JSONObject(new String(in.readAllBytes(), UTF_8));
		in.close();
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls()));
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}));
		// 服务器的分发线程继承启动它的线程的 daemon 标志
		Thread t = new Thread(server::start);
		t.setDaemon(true);
		t.start();
		t.join();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url() {
		return "https://127.0.0.1:" + port();
	}

	public static String trustStore() {
		return new File(dir, "trust.p12").getPath();
	}

	// 第一次时生成服务器的密钥和证书，并把证书另存为信任库
	private static synchronized SSLContext tls() throws Exception {
		if (tls != null) {
			return tls;
		}
		dir = Files.createTempDirectory("office").toFile();
		String keys = new File(dir, "office.p12").getPath();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "office",
				"-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "30", "-storetype", "PKCS12",
				"-keystore", keys, "-storepass", PASSWORD).inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keys)) {
			store.load(in, PASSWORD.toCharArray());
		}
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry("office", store.getCertificate("office"));
		try (FileOutputStream out = new FileOutputStream(trustStore())) {
			trust.store(out, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, PASSWORD.toCharArray());
		tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		return tls;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String type = "application/json;charset=UTF-8";
		byte[] body;
		int code = 200;
		try {
			if (path.equals("/version.xml")) {
				type = "text/xml;charset=UTF-8";
				body = ("<update><version>" + version + "</version><name>siclient</name><url>" + url()
						+ "/siclient.apk</url></update>").getBytes(UTF_8);
			} else if (path.equals("/siclient.apk")) {
				type = "application/vnd.android.package-archive";
				body = new byte[20000];
			} else if (path.startsWith("/android/") && path.endsWith(".do")) {
				Object answer;
				synchronized (this) {
					answer = answer(path.substring(9, path.length() - 3), form(ex));
				}
				if (answer instanceof String) {
					type = "text/html;charset=UTF-8";
				}
				body = answer.toString().getBytes(UTF_8);
			} else {
				code = 404;
				body = new byte[0];
			}
		} catch (Exception e) {
			code = 500;
			body = String.valueOf(e).getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	// 查询串和表单体的字段；没有“=”的字段（值为 null）当作空
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		String q = ex.getRequestURI().getRawQuery();
		String all = (q == null ? "" : q) + "&" + new String(ex.getRequestBody().readAllBytes(), UTF_8);
		Map<String, String> p = new HashMap<String, String>();
		for (String s : all.split("&")) {
			int i = s.indexOf('=');
			if (!s.isEmpty()) {
				p.put(URLDecoder.decode(i < 0 ? s : s.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(s.substring(i + 1), UTF_8));
			}
		}
		return p;
	}

	private Object answer(String m, Map<String, String> p) throws Exception {
		String card = p.getOrDefault("cardId", ""), sb = p.getOrDefault("sb", "");
		JSONObject u = null;
		String pid = p.containsKey("aac001") ? p.get("aac001") : p.get("personId");
		if (pid != null) {
			u = find(data.getJSONArray("persons"), "userId", pid);
			if (u == null) {
				return page(new JSONArray(), p, "");
			}
		}
		JSONObject info = u == null ? null : u.getJSONObject("info");
		switch (m) {
		case "LOGIN":
			u = find(data.getJSONArray("persons"), "cardId", card);
			if (u == null) {
				return new JSONObject().put("success", false).put("message", "该身份证号码尚未注册！");
			}
			if (!u.getString("password").equals(p.get("password"))) {
				return new JSONObject().put("success", false).put("message", "密码错误！");
			}
			if (u.getString("sb").isEmpty()) {
				u.put("sb", sb);
			}
			return new JSONObject().put("success", true).put("userId", u.getString("userId"));
		case "REGISTER": {
			if (find(data.getJSONArray("persons"), "cardId", card) != null) {
				return new JSONObject().put("success", false).put("message", "该身份证号码已注册！");
			}
			String id = String.valueOf(1001 + data.getJSONArray("persons").length());
			info = new JSONObject().put("aac001", id).put("aac003", p.get("realName")).put("aac002", card)
					.put("aae005", p.get("mobileNo")).put("aae121", "正常");
			data.getJSONArray("persons").put(new JSONObject().put("userId", id).put("cardId", card)
					.put("password", p.get("password")).put("verified", false).put("sb", "").put("info", info));
			return new JSONObject().put("success", true).put("message", "注册成功！请本人携带身份证到医保中心进行实名认证。");
		}
		case "checkApprove": {
			u = find(data.getJSONArray("persons"), "cardId", card);
			int result = u == null ? 0 : !u.getBoolean("verified") ? 2
					: u.getString("sb").isEmpty() || !u.getString("sb").equals(sb) ? 3 : 9;
			return new JSONObject().put("result", result);
		}
		case "GRQY_XX":
			return root(pick(info, GRQY_XX));
		case "GRQY":
			return root(pick(info, "aac003 aac002 akc021 aab004 aac031 akc087"));
		case "GS":
			if (info.optString("aae121").contains("已封锁")) {
				return root(new JSONObject().put("msg", "您的医保卡已挂失，无需重复挂失。"));
			}
			info.put("aae121", "已封锁").put("akc160", "挂失").put("aae030", today()).put("ybkaae140", info.optString("aae140"));
			return root(new JSONObject().put("msg", "挂失成功！您的医保卡已封锁。"));
		case "JSDJ": {
			JSONObject r = pick(new JSONObject(p), "aac001 aac003 yymc zz ryrq aab001 aac002 lxr lxdh");
			if (!u.has("jsdj")) {
				u.put("jsdj", new JSONArray());
			}
			u.getJSONArray("jsdj").put(r);
			return root(new JSONObject().put("msg", r.getString("aac003") + "于" + r.getString("ryrq") + "在"
					+ r.getString("yymc") + "的就诊登记已受理，登记号" + u.getJSONArray("jsdj").length() + "。"));
		}
		case "BG":
			return page(list(u, "bg"), p, "aac050 aae035 unit");
		case "XF": {
			JSONArray rows = list(u, "xf"), hit = new JSONArray();
			for (int i = 0; i < rows.length(); i++) {
				if (inRange(rows.getJSONObject(i).getString("aae040").substring(0, 7).replace("-", ""), p)) {
					hit.put(rows.getJSONObject(i));
				}
			}
			return page(hit, p, "id aae040 akb021 akc264");
		}
		case "XFINFO": {
			JSONObject r = find(list(u, "xf"), "id", p.get("id"));
			if (r == null) {
				return page(new JSONArray(), p, "");
			}
			r = pick(r, XFINFO);
			// 数据里没有的金额为零
			for (String k : XFINFO.split(" ")) {
				if (r.getString(k).isEmpty()) {
					r.put(k, "0.00");
				}
			}
			return root(r);
		}
		case "SR": {
			JSONArray rows = list(u, "sr"), hit = new JSONArray();
			for (int i = 0; i < rows.length(); i++) {
				if (inRange(rows.getJSONObject(i).getString("time"), p)) {
					hit.put(rows.getJSONObject(i));
				}
			}
			return page(hit, p, "time money");
		}
		case "LOCALYEARSR": {
			JSONArray rows = list(u, "sr");
			double sum = 0;
			for (int i = 0; i < rows.length(); i++) {
				if (rows.getJSONObject(i).getString("time").startsWith(today().substring(0, 4))) {
					sum += Double.parseDouble(rows.getJSONObject(i).getString("money"));
				}
			}
			return root(new JSONObject().put("money", String.format("%.2f", sum)));
		}
		case "SP":
			return page(list(u, "sp"), p, "id akc173 ckc053 akc172 aka120_1 aae100 aae030 aae031");
		case "SPINFO": {
			JSONObject r = find(list(u, "sp"), "id", p.get("spId"));
			if (r == null) {
				return page(new JSONArray(), p, "");
			}
			r = pick(r, SPINFO);
			for (String k : "aac001 aac003 aac002 aab001 aab004".split(" ")) {
				r.put(k, info.optString(k));
			}
			return root(r);
		}
		case "FAMILYMEMBER": {
			JSONArray rows = list(u, "jf");
			String status = "正常缴费";
			for (int i = 0; i < rows.length(); i++) {
				if ("0".equals(rows.getJSONObject(i).getString("jfzt"))) {
					status = "欠费";
				}
			}
			return root(new JSONObject().put("unit", info.optString("aab004")).put("personStatus", info.optString("aac031"))
					.put("jfStatus", status));
		}
		case "MEMBERJF":
			return page(list(u, "jf"), p, "ssj jfje dzrq jfzt");
		case "DDYY_CX":
			return search("hospitals", "akb021", "level", p, "akb020 akb021 aka101");
		case "DDJG_CX_DETAIL":
			return pick(find(data.getJSONArray("hospitals"), "akb020", p.get("id")),
					"akb021 aka101 aae005 aae006 ckb162Mztcdd ckb162Gsdd ckb162Sydd");
		case "DDYD_CX":
			return search("pharmacies", "akb021", "quyu", p, "akb021 quyu aae006 aae005");
		case "ZLXM_CX":
			return search("items", "aka091", "aka065", p, "aka090 aka091 aka063 aka065");
		case "YPML_CX":
			return search("drugs", "aka061", "aka065", p, "aka060 aka061 aka065");
		case "YPML_CX_DETAIL":
			return pick(find(data.getJSONArray("drugs"), "aka060", p.get("id")), "aka061 aka063 aka065 aka067 aka070 aka074");
		case "CWXJ_CX":
			return page(data.getJSONArray("beds"), new HashMap<String, String>(), "aka102 aka104");
		case "ZCFG_CX": {
			JSONArray docs = new JSONArray();
			for (int i = 0; i < data.getJSONArray("policies").length(); i++) {
				JSONObject d = data.getJSONArray("policies").getJSONObject(i);
				docs.put(new JSONObject().put("ncHtmlurl", d.getString("id")).put("ncTilt", d.getString("title"))
						.put("ncTime", d.getString("time")));
			}
			return page(docs, p, "ncHtmlurl ncTilt ncTime");
		}
		case "ZCFG_CX_DETAIL": {
			JSONObject d = find(data.getJSONArray("policies"), "id", p.get("id"));
			if (d == null) {
				return "<html><body><p>文件不存在</p></body></html>";
			}
			return "<html><head><meta charset=\"UTF-8\"></head><body><h3>" + d.getString("title") + "</h3><p>"
					+ d.getString("time") + "</p><p>" + d.getString("text").replace("\n", "</p><p>") + "</p></body></html>";
		}
		default:
			throw new IllegalArgumentException("unknown method " + m);
		}
	}

	// 名称含 searchName、typeKey 等于 searchType 的行（空则不限），再分页
	private JSONObject search(String table, String nameKey, String typeKey, Map<String, String> p, String keys) throws Exception {
		String name = p.getOrDefault("searchName", ""), type = p.getOrDefault("searchType", "");
		JSONArray rows = data.getJSONArray(table), hit = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject r = rows.getJSONObject(i);
			if (r.getString(nameKey).contains(name) && (type.isEmpty() || type.equals(r.getString(typeKey)))) {
				hit.put(r);
			}
		}
		return page(hit, p, keys);
	}

	// 从 start 起 limit 行（没有则全部），total 为全部行数
	private static JSONObject page(JSONArray rows, Map<String, String> p, String keys) throws Exception {
		int start = Integer.parseInt(p.getOrDefault("start", "0"));
		int end = p.containsKey("limit") ? Math.min(rows.length(), start + Integer.parseInt(p.get("limit"))) : rows.length();
		JSONArray root = new JSONArray();
		for (int i = start; i < end; i++) {
			root.put(pick(rows.getJSONObject(i), keys));
		}
		return new JSONObject().put("root", root).put("total", rows.length());
	}

	// 月份（yyyyMM）在 startDate 与 endDate 之间（空则那一边不限）
	private static boolean inRange(String month, Map<String, String> p) {
		String from = p.getOrDefault("startDate", ""), to = p.getOrDefault("endDate", "");
		return (from.isEmpty() || month.compareTo(from) >= 0) && (to.isEmpty() || month.compareTo(to) <= 0);
	}

	private static JSONObject root(JSONObject row) throws Exception {
		return new JSONObject().put("root", new JSONArray().put(row));
	}

	// 只取 keys 中的字段，缺的为空串
	private static JSONObject pick(JSONObject o, String keys) throws Exception {
		JSONObject r = new JSONObject();
		for (String k : keys.split(" ")) {
			r.put(k, o == null ? "" : o.optString(k));
		}
		return r;
	}

	private static JSONObject find(JSONArray rows, String key, String value) throws Exception {
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString(key).equals(value)) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONArray list(JSONObject u, String key) {
		return u.has(key) ? u.optJSONArray(key) : new JSONArray();
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
