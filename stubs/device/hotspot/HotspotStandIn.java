// Stand-in for the JioFi hotspot, a device that is not here: a small web server on the JDK's
// com.sun.net.httpserver that plays the model named in its state file (JMR540, M2S, JMR1140; any
// other model serves only the home page) with real state: clients, MAC filter, SSID and key, admin
// login, battery. The app reaches it unchanged through -Dhttp.proxyHost/-Dhttp.proxyPort.
// Run: java stubs/device/hotspot/HotspotStandIn.java <state file> <port>
package hotspot;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class HotspotStandIn {

    /** The JMR540's MAC filter has this many rule slots. */
    static final int JMR540_RULES = 16;

    /** model, battery, batterystatus, connectiontime, signal, ssid, key, open, user, password. */
    public final Properties state = new Properties();
    /** Every client the device knows, by MAC: name, ip, time, status. Blocked ones are not listed. */
    public final Map<String, String[]> clients = new LinkedHashMap<>();
    /** The MAC filter: MAC to name. */
    public final Map<String, String> blocked = new LinkedHashMap<>();

    private final Map<String, Session> sessions = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private String pendingToken;
    private Map<String, String> pendingFilter;

    static final class Session {
        String token, rand;
        boolean loggedIn;
    }

    public static HotspotStandIn start(String stateFile, int port) throws IOException {
        return new HotspotStandIn(stateFile, port);
    }

    public static void main(String[] args) throws IOException {
        HotspotStandIn device = start(args[0], Integer.parseInt(args[1]));
        System.out.println(device.state.getProperty("model") + " stand-in on port " + args[1]);
    }

    private HotspotStandIn(String stateFile, int port) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(stateFile), StandardCharsets.UTF_8)) {
            state.load(in);
        }
        for (int i = 1; state.containsKey("client." + i); i++) {
            String[] c = state.getProperty("client." + i).split(",", -1);
            clients.put(c[1], new String[]{c[0], c[2], c[3], c[4]});
        }
        for (int i = 1; state.containsKey("blocked." + i); i++) {
            String[] b = state.getProperty("blocked." + i).split(",", -1);
            blocked.put(b[1], b[0]);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> form = form(ex);
            Session session = session(ex);
            String body = answer(ex, ex.getRequestURI().getPath(), form, session);
            byte[] bytes = (body == null ? "Not Found" : body).getBytes(StandardCharsets.UTF_8);
            String type = body != null && body.startsWith("<?xml") ? "text/xml" : "text/html";
            ex.getResponseHeaders().add("Content-Type", type + "; charset=UTF-8");
            ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } catch (RuntimeException e) {
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** The page for a request, or null where this model has no such page. */
    private String answer(HttpExchange ex, String path, Map<String, String> form, Session s) {
        String model = state.getProperty("model");
        if (path.equals("/")) {
            return home(model, s);
        }
        if (model.equals("JMR540")) {
            return jmr540(path, form, s);
        }
        if (model.equals("M2S")) {
            return m2s(path, form, s, ex.getRequestHeaders().getFirst("__RequestVerificationToken"));
        }
        if (model.equals("JMR1140")) {
            return jmr1140(path, form);
        }
        return null;
    }

    private String home(String model, Session s) {
        StringBuilder page = new StringBuilder("<html><head><title>JioFi</title></head><body>\n");
        input(page, "devicemodel", model);
        input(page, "batterylevel", state.getProperty("battery") + "%");
        input(page, "noOfClient", String.valueOf(connected().size()));
        input(page, "batterystatus", state.getProperty("batterystatus"));
        input(page, "ConnectionTime", state.getProperty("connectiontime"));
        input(page, "signalstrength", state.getProperty("signal"));
        if (model.equals("JMR540")) {
            input(page, "RequestVerifyToken", s.token);
        }
        if (model.equals("M2S")) {
            input(page, "csrf_token1", s.token);
        }
        return page.append("</body></html>").toString();
    }

    private String jmr540(String path, Map<String, String> form, Session s) {
        String stranger = "<html><body><form action=\"login_check.html\">Login</form></body></html>";
        switch (path) {
            case "/cgi-bin/en-jio/login_check.html":
                s.loggedIn = s.token.equals(form.get("RequestVerifyToken")) && credentials(form.get("act"), form.get("pwd"));
                return s.loggedIn ? "<html><body>Welcome</body></html>" : stranger;
            case "/cgi-bin/en-jio/mConnected_Devices.html":
                if (!s.loggedIn) {
                    return stranger;
                }
                List<String> users = new ArrayList<>();
                for (Map.Entry<String, String[]> c : connected().entrySet()) {
                    String[] v = c.getValue();
                    users.add("{\"name\":\"" + v[0] + "\",\"mac\":\"" + c.getKey() + "\",\"ip\":\"" + v[1]
                            + "\",\"time\":\"" + v[2] + "\",\"status\":\"" + v[3] + "\"}");
                }
                return "<html><body><script>var userArray = [" + String.join(",", users) + "];</script></body></html>";
            case "/cgi-bin/en-jio/mWMAC.html":
                if (!s.loggedIn) {
                    return stranger;
                }
                StringBuilder page = new StringBuilder("<html><body><script>\n");
                List<Map.Entry<String, String>> rules = new ArrayList<>(blocked.entrySet());
                for (int i = 1; i <= JMR540_RULES; i++) {
                    boolean used = i <= rules.size();
                    page.append("var wlan_paed_acl_address_").append(i).append(" = \"")
                            .append(used ? rules.get(i - 1).getKey() : "").append("\"; var wlan_paed_acl_name_")
                            .append(i).append(" = \"").append(used ? rules.get(i - 1).getValue() : "").append("\";\n");
                }
                page.append("</script><form><input type=\"hidden\" name=\"RequestVerifyToken\" value=\"")
                        .append(s.token).append("\"></form></body></html>");
                return page.toString();
            case "/cgi-bin/en-jio/mWMAC_Apply.html":
                if (!s.loggedIn || !s.token.equals(form.get("RequestVerifyToken"))) {
                    return stranger;
                }
                Map<String, String> table = new LinkedHashMap<>();
                for (String rule : form.getOrDefault("MF_RULES_TABLES", "").split(";")) {
                    String[] r = rule.split(",", -1);
                    if (r.length == 2 && !r[1].isEmpty()) {
                        table.put(r[1], r[0]);
                    }
                }
                if (table.size() > JMR540_RULES) {
                    throw new IllegalArgumentException("the MAC filter holds " + JMR540_RULES + " rules");
                }
                blocked.clear();
                blocked.putAll(table);
                return "<html><body>Saved</body></html>";
            case "/cgi-bin/en-jio/mWiFi_Config.html":
                if (!s.loggedIn) {
                    return stranger;
                }
                StringBuilder config = new StringBuilder("<html><body><form>\n");
                for (String[] field : new String[][]{{"SSID", state.getProperty("ssid")},
                        {"WPA_PSK_KEY", state.getProperty("key")}, {"SECURITY_MODE", security()},
                        {"RequestVerifyToken", s.token}}) {
                    config.append("<input name=\"").append(field[0]).append("\" value=\"").append(field[1]).append("\">\n");
                }
                return config.append("</form></body></html>").toString();
            case "/cgi-bin/en-jio/mWiFi_Config_Apply.html":
                if (!s.loggedIn || !s.token.equals(form.get("RequestVerifyToken"))) {
                    return stranger;
                }
                wifi(form.get("SSID"), form.get("WPA_PSK_KEY"), form.get("SECURITY_MODE"));
                return "<html><body>Saved</body></html>";
            default:
                return null;
        }
    }

    private String m2s(String path, Map<String, String> form, Session s, String csrf) {
        String stranger = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><error>login required</error>";
        boolean allowed = s.loggedIn && s.token.equals(csrf);
        switch (path) {
            case "/mark_lang.w.xml":
                s.rand = hex(8);
                return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><lang><rand>" + s.rand + "</rand></lang>";
            case "/wxml/post_login.xml":
                s.loggedIn = s.token.equals(csrf) && s.rand != null && s.rand.equals(form.get("rand"))
                        && state.getProperty("user").equals(form.get("Name"))
                        && md5(s.rand + state.getProperty("password")).equals(form.get("password"));
                return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><login><result>" + (s.loggedIn ? 0 : 1) + "</result></login>";
            case "/st_lan.w.xml":
                StringBuilder lan = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><lan>");
                for (Map.Entry<String, String[]> c : connected().entrySet()) {
                    String[] v = c.getValue();
                    lan.append("<user><name>").append(v[0]).append("</name><ip>").append(v[1]).append("</ip><mac>")
                            .append(c.getKey()).append("</mac><leased_time>").append(v[2])
                            .append("</leased_time><status>").append(v[3]).append("</status></user>");
                }
                return lan.append("</lan>").toString();
            case "/mark_network.w.xml":
                if (!s.loggedIn) {
                    return stranger;
                }
                StringBuilder filter = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><network><mac_filter>");
                for (Map.Entry<String, String> b : blocked.entrySet()) {
                    filter.append("<entry><mac>").append(b.getKey()).append("</mac><comment>").append(b.getValue())
                            .append("</comment></entry>");
                }
                return filter.append("</mac_filter></network>").toString();
            case "/wxml/set_mac.xml":
                if (!allowed) {
                    return stranger;
                }
                pendingFilter = new LinkedHashMap<>();
                for (int i = 0; "1".equals(form.get("mode")) && i < 10; i++) {
                    String mac = form.getOrDefault("mac" + i, "");
                    if ("1".equals(form.get("sw" + i)) && !mac.isEmpty()) {
                        pendingFilter.put(mac, form.getOrDefault("dsc" + i, ""));
                    }
                }
                pendingToken = hex(8);
                return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><set><token>" + pendingToken + "</token></set>";
            case "/wxml/set_mac_apply.xml":
                if (!s.loggedIn || pendingToken == null || !pendingToken.equals(csrf)) {
                    return stranger;
                }
                blocked.clear();
                blocked.putAll(pendingFilter);
                pendingToken = null;
                return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>0</result>";
            case "/mark_wlan.w.xml":
                if (!s.loggedIn) {
                    return stranger;
                }
                return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><wlan><ssid>" + state.getProperty("ssid") + "</ssid><key>"
                        + state.getProperty("key") + "</key><auth>" + security() + "</auth></wlan>";
            case "/wxml/set_wlan.xml":
                if (!allowed) {
                    return stranger;
                }
                wifi(form.get("ssid"), form.get("key"), form.get("auth"));
                return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>0</result>";
            default:
                return null;
        }
    }

    private String jmr1140(String path, Map<String, String> form) {
        String stranger = "{\"result\":\"1\",\"error\":\"login required\"}";
        if (path.equals("/cgi-bin/qcmap_auth")) {
            if (!"login".equals(form.get("type")) || !credentials(form.get("user"), form.get("pwd"))) {
                return stranger;
            }
            String token = hex(8);
            tokens.add(token);
            return "{\"result\":\"0\",\"token\":\"" + token + "\",\"level\":\"1\"}";
        }
        if (!path.equals("/cgi-bin/qcmap_web_cgi")) {
            return null;
        }
        String page = form.getOrDefault("Page", "");
        if (page.equals("GetLANInfo")) {
            List<String> entries = new ArrayList<>();
            for (Map.Entry<String, String[]> c : connected().entrySet()) {
                String[] v = c.getValue();
                entries.add("{\"name\":\"" + v[0] + "\",\"ipv4\":\"" + v[1] + "\",\"ipv6\":\"\",\"mac\":\"" + c.getKey()
                        + "\",\"time\":\"" + v[2] + "\",\"status\":\"" + v[3] + "\"}");
            }
            return "{\"client_count\":\"" + entries.size() + "\",\"connected_client_count\":\"" + entries.size()
                    + "\",\"entries\":[" + String.join(",", entries) + "]}";
        }
        if (!tokens.contains(form.get("token"))) {
            return stranger;
        }
        switch (page) {
            case "GetMacFilter":
                List<String> entries = new ArrayList<>();
                for (String mac : blocked.keySet()) {
                    entries.add("{\"status\":\"DENY\",\"mac_address\":\"" + mac + "\"}");
                }
                return "{\"count\":\"" + entries.size() + "\",\"enable\":\"ENABLE\",\"entries\":[" + String.join(",", entries) + "]}";
            case "SetMacFilter":
                String mac = form.getOrDefault("mac_address", "");
                if ("ADD".equals(form.get("op")) && !mac.isEmpty()) {
                    blocked.put(mac, clients.containsKey(mac) ? clients.get(mac)[0] : "");
                } else if ("DEL".equals(form.get("op"))) {
                    blocked.remove(mac);
                }
                return "{\"result\":\"0\"}";
            case "GetWiFiSettings":
                return "{\"result\":\"0\",\"ssid\":\"" + state.getProperty("ssid") + "\",\"key\":\"" + state.getProperty("key")
                        + "\",\"security\":\"" + security() + "\"}";
            case "SetWiFiSettings":
                wifi(form.get("ssid"), form.get("key"), form.get("security"));
                return "{\"result\":\"0\"}";
            default:
                return stranger;
        }
    }

    private Map<String, String[]> connected() {
        Map<String, String[]> list = new LinkedHashMap<>(clients);
        list.keySet().removeAll(blocked.keySet());
        return list;
    }

    private boolean credentials(String user, String password) {
        return state.getProperty("user").equals(user) && state.getProperty("password").equals(password);
    }

    private String security() {
        return Boolean.parseBoolean(state.getProperty("open")) ? "OPEN" : "WPA2PSK";
    }

    /** Sets the SSID and key; security OPEN leaves the network without a password. */
    private void wifi(String ssid, String key, String security) {
        boolean open = "OPEN".equals(security);
        if (ssid == null || ssid.isEmpty() || (!open && (key == null || key.length() < 8))) {
            throw new IllegalArgumentException("invalid Wi-Fi settings");
        }
        state.setProperty("ssid", ssid);
        state.setProperty("key", open ? "" : key);
        state.setProperty("open", String.valueOf(open));
    }

    /** Keeps a session the request's cookie names, or starts one with a new token and cookie. */
    private Session session(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                Session known = sessions.get(part.trim().replaceFirst("^SessionID=", ""));
                if (known != null) {
                    return known;
                }
            }
        }
        String id = hex(16);
        Session s = new Session();
        s.token = hex(16);
        sessions.put(id, s);
        ex.getResponseHeaders().add("Set-Cookie", "SessionID=" + id + "; Path=/");
        return s;
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return form;
    }

    private static void input(StringBuilder page, String id, String value) {
        page.append("<input type=\"hidden\" id=\"").append(id).append("\" value=\"").append(value).append("\">\n");
    }

    /** A new random value of the given number of bytes, in hex: tokens, session ids, M2S's rand. */
    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
