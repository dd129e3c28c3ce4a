/*
 * Stand-in for the brand's backend server, which cannot be had here. Written from the app's client
 * code: it answers every request_type the app sends (JSON over HTTP POST to /mobile) from its own
 * data file, catalog.json, and keeps users, sessions and shopping lists in memory. It also serves
 * the GET pages the app opens: the placeholder images in imcache/, the privacy and reviews pages
 * and the metrics URL.
 *
 * A plain socket server, so that the session cookie goes out as a lower-case "set-cookie" header,
 * the name the app looks up.
 *
 * Run: BackendServer.start(port, dataDir), or main with [port] [dataDir] (defaults 80, stubs/backend).
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

    /** Image types a search thumbnail record carries (RI_THUMBNAIL_LARGE). */
    private static final int THUMBNAIL_IMAGE_TYPE = 0x80;
    /** Shopping list records that mark a new list. */
    private static final int STATE_LIST_CREATED = 5;

    private final File dataDir;
    private final String base;
    private final JSONObject catalog;

    /** A registered user: the profile and the shopping list records. */
    private static class User {
        String email;
        String firstName;
        String country = "";
        final List<JSONObject> recs = new ArrayList<JSONObject>();
    }

    private final Map<Integer, User> users = new HashMap<Integer, User>();
    private final Map<String, Integer> sessions = new HashMap<String, Integer>();
    private int nextUserId = 1001;
    private int nextSliid = 1;

    public BackendServer(int port, File dataDir) throws IOException, JSONException {
        this.dataDir = dataDir;
        this.base = "http://127.0.0.1" + (port == 80 ? "" : ":" + port);
        String text = new String(Files.readAllBytes(new File(dataDir, "catalog.json").toPath()), StandardCharsets.UTF_8);
        this.catalog = new JSONObject(text.replace("{base}", base));
    }

    /**
     * Starts a server on 127.0.0.1 at the port in daemon threads; returns false, starting none,
     * when something already listens there.
     */
    public static boolean start(int port, File dataDir) throws IOException, JSONException {
        final ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        try {
            socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        } catch (IOException inUse) {
            socket.close();
            return false;
        }
        final BackendServer server = new BackendServer(port, dataDir);
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        final Socket client = socket.accept();
                        Thread worker = new Thread(new Runnable() {
                            public void run() {
                                server.serve(client);
                            }
                        });
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "backend-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
        return true;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        File dir = new File(args.length > 1 ? args[1] : "stubs/backend");
        if (!start(port, dir)) {
            System.err.println("Port " + port + " is in use");
            System.exit(1);
        }
        System.out.println("Backend stand-in on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return; // a reachability probe connects and closes
            }
            Map<String, String> headers = new HashMap<String, String>();
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
            for (int read = 0; read < body.length; ) {
                int n = in.read(body, read, body.length - read);
                if (n < 0) break;
                read += n;
            }
            String[] parts = requestLine.split(" ");
            Response response;
            try {
                response = parts[0].equals("POST") && parts[1].startsWith("/mobile")
                        ? api(new String(body, StandardCharsets.UTF_8), sessionId(headers.get("cookie")))
                        : page(parts[1]);
            } catch (Exception e) {
                response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            write(client.getOutputStream(), response);
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') line.write(c);
        }
        return c == -1 && line.size() == 0 ? null : line.toString("UTF-8");
    }

    private static class Response {
        final int status;
        final String type;
        final byte[] body;
        String cookie;

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static void write(OutputStream out, Response r) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 " + r.status + (r.status == 200 ? " OK" : r.status == 404 ? " Not Found" : " Error") + "\r\n");
        head.append("Content-Type: ").append(r.type).append("\r\n");
        head.append("Content-Length: ").append(r.body.length).append("\r\n");
        head.append("Connection: close\r\n");
        if (r.cookie != null) {
            head.append("set-cookie: SID=").append(r.cookie).append("; Path=/mobile\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        out.write(r.body);
        out.flush();
    }

    /** The session id: the value of the cookie's first SID=... pair. */
    private static String sessionId(String cookie) {
        if (cookie == null) return null;
        for (String pair : cookie.split(";")) {
            pair = pair.trim();
            if (pair.startsWith("SID=")) return pair.substring(4);
        }
        return null;
    }

    private static Response json(JSONObject reply) {
        return new Response(200, "application/json", new JSONArray().put(reply).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Response notFound() {
        return new Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static Response html(String title, String content) {
        return new Response(200, "text/html; charset=utf-8",
                ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + content + "</body></html>")
                        .getBytes(StandardCharsets.UTF_8));
    }

    // ---- GET pages ----

    private Response page(String target) throws IOException, JSONException {
        String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
        Map<String, String> query = new HashMap<String, String>();
        if (target.contains("?")) {
            for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        if (path.startsWith("/mp/imcache/")) {
            File image = new File(new File(dataDir, "imcache"), new File(path).getName());
            return image.isFile() ? new Response(200, "image/png", Files.readAllBytes(image.toPath())) : notFound();
        }
        if (path.matches("/clients/brand/privacy_[a-z]{3}\\.html")) {
            return html("Privacy policy", "<p>We keep your e-mail, name and country to keep your shopping lists.</p>"
                    + "<p><a href=\"mailto:privacy@brand.example?subject=Privacy\">privacy@brand.example</a></p>"
                    + "<p><a href=\"tel:+18005550100\">+1 800 555 0100</a></p>");
        }
        if (path.equals("/iphone/") && "reviews".equals(query.get("p"))) {
            JSONObject product = product("sku", "PROD" + query.get("sku"));
            if (product == null) return notFound();
            StringBuilder list = new StringBuilder("<ul>");
            JSONArray reviews = product.getJSONArray("reviews");
            for (int i = 0; i < reviews.length(); i++) {
                list.append("<li>").append(reviews.getString(i)).append("</li>");
            }
            return html("Reviews", list.append("</ul>").toString());
        }
        if (path.equals("/metrics/index.cgi")) {
            return new Response(200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        }
        return notFound();
    }

    // ---- API ----

    private synchronized Response api(String body, String sid) throws JSONException {
        String text = body.startsWith("j") ? body.substring(1) : body;
        JSONArray packet = new JSONArray(text);
        JSONObject request = packet.getJSONObject(packet.length() - 1);
        String type = request.optString("request_type");
        Integer userId = sid == null ? null : sessions.get(sid);
        User user = userId == null ? null : users.get(userId);
        JSONObject reply = new JSONObject();
        String cookie = null;

        if (type.equals("browse")) {
            reply.put("branches", catalog.getJSONArray("tiers"));
        } else if (type.equals("banners")) {
            banners(request.getJSONArray("positions"), reply);
        } else if (type.equals("search")) {
            if (!search(request.getString("query"), reply)) return notFound();
        } else if (type.equals("retrieve_pi")) {
            JSONObject product = product("grpid", request.optString("grpid"));
            if (product == null) return notFound();
            for (String key : new String[] { "grpid", "sku", "piid", "supplemental_data", "child_products" }) {
                reply.put(key, product.get(key));
            }
        } else if (type.equals("register")) {
            User created = new User();
            created.email = request.optString("phone_number");
            int id = nextUserId++;
            users.put(id, created);
            reply.put("result_code", 0).put("user_id", id).put("password", Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000L));
            cookie = newSession(id);
        } else if (type.equals("session")) {
            int id = request.optInt("user_id", -1);
            reply.put("CSRFToken", UUID.randomUUID().toString());
            cookie = users.containsKey(id) ? newSession(id) : UUID.randomUUID().toString();
        } else if (type.equals("profile")) {
            if (user != null && user.firstName != null) {
                reply.put("email", user.email).put("first_name", user.firstName)
                        .put("supplemental_data", new JSONObject().put("country", user.country).put("phone", ""));
            }
        } else if (type.equals("profile_save")) {
            if (user == null) return new Response(403, "text/plain", new byte[0]);
            user.email = request.optString("email", user.email);
            user.firstName = request.optString("first_name", user.firstName);
            JSONObject supp = request.optJSONObject("supplemental_data");
            if (supp != null) user.country = supp.optString("country", user.country);
        } else if (type.equals("logout")) {
            sessions.remove(sid);
        } else if (type.startsWith("msl_")) {
            if (user == null) return new Response(403, "text/plain", new byte[0]);
            if (type.equals("msl_fetch")) {
                reply.put("msl_recs", new JSONArray(user.recs));
            } else if (type.equals("msl_add")) {
                mslAdd(user, request.getJSONArray("msl_recs"), reply);
            } else if (type.equals("msl_delete")) {
                JSONArray ids = request.getJSONArray("msl_ids");
                for (int i = 0; i < ids.length(); i++) {
                    int slid = ids.getJSONObject(i).optInt("slid");
                    for (Iterator<JSONObject> it = user.recs.iterator(); it.hasNext(); ) {
                        if (it.next().getInt("sliid") == slid) it.remove();
                    }
                }
                reply.put("result_code", 0);
            } else {
                return notFound();
            }
        } else {
            return notFound();
        }
        Response response = json(reply);
        response.cookie = cookie;
        return response;
    }

    private String newSession(int userId) {
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, userId);
        return sid;
    }

    /** The product whose value at key, as text, is the given one. */
    private JSONObject product(String key, String value) throws JSONException {
        JSONArray products = catalog.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).optString(key).equals(value)) return products.getJSONObject(i);
        }
        return null;
    }

    /** The product, and its child, whose piid is the given one. */
    private JSONObject[] productByPiid(long piid) throws JSONException {
        JSONArray products = catalog.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            if (product.getLong("piid") == piid) return new JSONObject[] { product, null };
            JSONArray children = product.getJSONArray("child_products");
            for (int c = 0; c < children.length(); c++) {
                if (children.getJSONObject(c).getLong("piid") == piid) return new JSONObject[] { product, children.getJSONObject(c) };
            }
        }
        return null;
    }

    private void banners(JSONArray positions, JSONObject reply) throws JSONException {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < positions.length(); i++) {
            names.add(positions.getJSONObject(i).getString("name"));
        }
        JSONArray banners = new JSONArray();
        JSONArray images = new JSONArray();
        JSONArray all = catalog.getJSONArray("banners");
        for (int i = 0; i < all.length(); i++) {
            JSONObject banner = all.getJSONObject(i);
            if (!names.contains(banner.getString("position_name"))) continue;
            JSONObject out = new JSONObject(banner.toString());
            out.remove("image");
            banners.put(out);
            if (banner.has("image")) {
                images.put(new JSONObject().put("image_type", 0x400000).put("object_id", banner.getLong("banner_id")).put("image", banner.getString("image")));
            }
        }
        reply.put("banners", banners);
        if (images.length() > 0) reply.put("image_recs", images);
    }

    /**
     * Every term of the query must match: "cat_XXX" the product's store, any other term its UPC,
     * a category query or a word of its names and subheadings in any language.
     */
    private boolean search(String query, JSONObject reply) throws JSONException {
        JSONArray products = catalog.getJSONArray("products");
        JSONArray found = new JSONArray();
        JSONArray images = new JSONArray();
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            if (!matches(product, query)) continue;
            JSONObject firstChild = product.getJSONArray("child_products").getJSONObject(0);
            found.put(new JSONObject().put("grpid", product.getLong("grpid")).put("sku", product.getString("sku"))
                    .put("upc", product.getString("upc"))
                    .put("pis", new JSONArray().put(new JSONObject().put("piid", product.getLong("piid")).put("price", firstChild.getInt("price"))))
                    .put("supplemental_data", product.getJSONObject("supplemental_data")));
            images.put(new JSONObject().put("image_type", THUMBNAIL_IMAGE_TYPE).put("object_id", product.getLong("grpid"))
                    .put("image", product.getString("image") + ".png"));
        }
        if (found.length() == 0) return false;
        reply.put("products", found).put("num_products", found.length()).put("image_recs", images);
        return true;
    }

    private static boolean matches(JSONObject product, String query) throws JSONException {
        String text = product.getString("upc") + " " + product.getJSONArray("categories").join(" ");
        JSONObject supp = product.getJSONObject("supplemental_data");
        for (Iterator<String> keys = supp.keys(); keys.hasNext(); ) {
            JSONObject lang = supp.optJSONObject(keys.next());
            if (lang != null) text += " " + lang.optString("PROD_RGN_NAME") + " " + lang.optString("SUB_LINE");
        }
        text = text.replace("\"", "").toLowerCase(Locale.ROOT);
        for (String term : query.trim().split("\\s+")) {
            term = term.replaceFirst("^\\+", "").toLowerCase(Locale.ROOT);
            if (term.isEmpty()) continue;
            boolean ok = term.startsWith("cat_")
                    ? product.getJSONArray("stores").toString().toLowerCase(Locale.ROOT).contains("\"" + term + "\"")
                    : text.contains(term);
            if (!ok) return false;
        }
        return true;
    }

    private void mslAdd(User user, JSONArray packets, JSONObject reply) throws JSONException {
        JSONArray echoed = new JSONArray();
        for (int i = 0; i < packets.length(); i++) {
            JSONObject packet = packets.getJSONObject(i);
            JSONObject msl = packet.optJSONObject("msl_supplemental");
            if (msl == null) msl = new JSONObject();
            String listName = msl.optString("category", null);
            if (packet.optInt("state") == STATE_LIST_CREATED) {
                JSONObject list = listRecord(user, listName);
                echoed.put(new JSONObject().put("state", STATE_LIST_CREATED).put("slid", list.getInt("sliid"))
                        .put("msl_supplemental", new JSONObject().put("category", listName)));
            } else if (packet.has("slid")) {
                for (JSONObject rec : user.recs) {
                    if (rec.getInt("sliid") != packet.getInt("slid")) continue;
                    JSONObject recMsl = rec.getJSONObject("msl_supplemental");
                    for (Iterator<String> keys = msl.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        recMsl.put(key, msl.getString(key));
                    }
                }
            } else if (packet.has("piid") && listName != null) {
                JSONObject[] found = productByPiid(packet.getLong("piid"));
                if (found == null) continue;
                listRecord(user, listName);
                user.recs.add(itemRecord(found[0], found[1], packet.getLong("piid"), listName, msl.optString("quantity", "1")));
            }
        }
        reply.put("result_code", 0);
        if (echoed.length() > 0) reply.put("msl_recs", echoed);
    }

    /** The record that names a list, made when the list is new; it holds no product. */
    private JSONObject listRecord(User user, String listName) throws JSONException {
        for (JSONObject rec : user.recs) {
            if (!rec.has("sku") && listName.equals(rec.getJSONObject("msl_supplemental").optString("category"))) return rec;
        }
        JSONObject rec = new JSONObject().put("sliid", nextSliid++).put("msl_supplemental", new JSONObject().put("category", listName));
        user.recs.add(rec);
        return rec;
    }

    /**
     * An item: the product's language data, with the chosen child's shade or size, and its parent
     * whose grpid the app reads as a Long.
     */
    private JSONObject itemRecord(JSONObject product, JSONObject child, long piid, String listName, String quantity) throws JSONException {
        JSONObject supp = new JSONObject(product.getJSONObject("supplemental_data").toString());
        String categoryName = product.getJSONArray("categories").getString(0).replace("_cat", "");
        JSONObject parentSupp = new JSONObject();
        for (Iterator<String> keys = supp.keys(); keys.hasNext(); ) {
            String code = keys.next();
            JSONObject lang = supp.optJSONObject(code);
            if (lang == null || code.equals("meta")) continue;
            parentSupp.put(code, new JSONObject().put("CATEGORY_NAME", Character.toUpperCase(categoryName.charAt(0)) + categoryName.substring(1)));
            JSONObject childLang = child == null ? null : child.getJSONObject("supplemental_data").optJSONObject(code);
            if (childLang != null) {
                for (Iterator<String> childKeys = childLang.keys(); childKeys.hasNext(); ) {
                    String key = childKeys.next();
                    lang.put(key, childLang.get(key));
                }
            }
        }
        return new JSONObject().put("sliid", nextSliid++).put("grpid", product.getLong("grpid"))
                .put("sku", child == null ? product.getString("sku") : child.getString("sku")).put("piid", piid)
                .put("supplemental_data", supp)
                .put("parent", new JSONObject().put("grpid", product.getLong("grpid")).put("supplemental_data", parentSupp))
                .put("msl_supplemental", new JSONObject().put("category", listName).put("quantity", quantity));
    }
}
