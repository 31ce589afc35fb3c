/*
 * Stand-in for the company's pipeline server (a Liferay portal with the pipeline's JSON web
 * services), which can't be had here. A small HTTP server on 127.0.0.1 that answers the calls the
 * app makes, as liferay-android-sdk sends them: a POST of a JSON command batch to
 * /api/jsonws/invoke with HTTP Basic authentication. Its state starts from a JSON seed file and
 * lives in memory while it runs.
 *
 * Start: java stubserver.PipelineServer [port] [seed file] (see the README).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

public class PipelineServer {

    public static final String DEFAULT_SEED = "stubs/server/seed.json";
    private static final String PORTLET = "/pipe-core-services-portlet.";

    private final JsonObject data;
    private HttpServer server;

    public PipelineServer(String seedFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static void main(String[] args) throws IOException {
        PipelineServer server = new PipelineServer(args.length > 1 ? args[1] : DEFAULT_SEED);
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Pipeline server replacement on 127.0.0.1:" + port);
    }

    /** Starts on the port given (0: a free one) and returns the port it listens on. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/jsonws/invoke", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The seed data as it is now, for a look at what the server holds. */
    public synchronized JsonObject state() {
        return data.deepCopy();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        synchronized (this) {
            try {
                JsonObject user = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
                JsonElement commands = JsonParser.parseString(body);
                JsonArray batch = commands.isJsonArray() ? commands.getAsJsonArray() : single(commands);
                JsonArray results = new JsonArray();
                for (JsonElement command : batch) {
                    Map.Entry<String, JsonElement> entry = command.getAsJsonObject().entrySet().iterator().next();
                    results.add(invoke(user, entry.getKey(), entry.getValue().getAsJsonObject()));
                }
                reply = results.toString();
            } catch (ServiceException e) {
                JsonObject error = new JsonObject();
                error.addProperty("exception", e.getMessage());
                reply = error.toString();
            } catch (RuntimeException e) {
                JsonObject error = new JsonObject();
                error.addProperty("exception", String.valueOf(e));
                reply = error.toString();
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonArray single(JsonElement command) {
        JsonArray batch = new JsonArray();
        batch.add(command);
        return batch;
    }

    private JsonObject authenticate(String header) {
        if (header != null && header.startsWith("Basic ")) {
            String[] credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
            for (JsonElement user : data.getAsJsonArray("users")) {
                JsonObject u = user.getAsJsonObject();
                if (credentials.length == 2 && str(u, "emailAddress").equalsIgnoreCase(credentials[0])
                        && str(u, "password").equals(credentials[1])) {
                    return u;
                }
            }
        }
        throw new ServiceException("java.lang.SecurityException");
    }

    private JsonElement invoke(JsonObject user, String path, JsonObject p) {
        long companyId = num(user, "companyId");
        switch (path) {
            case "/group/get-user-sites-groups": {
                JsonArray groups = new JsonArray();
                JsonObject group = company(companyId).deepCopy();
                group.addProperty("groupId", companyId);
                groups.add(group);
                return groups;
            }
            case "/user/get-user-by-email-address": {
                JsonObject u = userByEmail(num(p, "companyId"), str(p, "emailAddress"));
                JsonObject liferayUser = new JsonObject();
                for (String key : new String[]{"userId", "companyId", "emailAddress", "screenName", "firstName", "middleName", "lastName"}) {
                    liferayUser.add(key, u.get(key));
                }
                return liferayUser;
            }
            case PORTLET + "middlewarecommon/get-mobile-user-info": {
                JsonObject company = null;
                for (JsonElement c : data.getAsJsonArray("companies")) {
                    if (str(c.getAsJsonObject(), "virtualHostname").equalsIgnoreCase(str(p, "virtualHostname"))) {
                        company = c.getAsJsonObject();
                    }
                }
                if (company == null) {
                    throw new ServiceException("No Company exists with the virtual host " + str(p, "virtualHostname"));
                }
                return userInfo(userByEmail(num(company, "companyId"), str(p, "emailAddress")));
            }
            case PORTLET + "middlewarecommon/update-user-password": {
                if (num(p, "userId") != num(user, "userId")) {
                    throw new ServiceException("java.lang.SecurityException");
                }
                if (str(p, "password1").isEmpty() || !str(p, "password1").equals(str(p, "password2"))) {
                    throw new ServiceException("The passwords do not match");
                }
                user.addProperty("password", str(p, "password1"));
                return userInfo(user);
            }
            case PORTLET + "middlewarecommon/get-garrevik-company-users": {
                JsonArray users = new JsonArray();
                for (JsonObject u : ofCompany("users", num(p, "companyId"), companyId)) {
                    users.add(userInfo(u));
                }
                return users;
            }
            case PORTLET + "productofamilia/get-prod-fam-and-prod-cat-by_company-id":
                return catalogue("familias", p, companyId);
            case PORTLET + "campaign/find-by_company-id_-activo":
                return catalogue("campaigns", p, companyId);
            case PORTLET + "cliente/find-by_company-id_-activo":
                return catalogue("clientes", p, companyId);
            case PORTLET + "partner/find-by_company-id_-activo":
                return catalogue("partners", p, companyId);
            case PORTLET + "softwareactual/find-by_company-id_-activo":
                return catalogue("softwares", p, companyId);
            default:
                throw new ServiceException("No JSON web service action with path " + path);
        }
    }

    /** The active entries of a catalogue that belong to the company asked for. */
    private JsonArray catalogue(String name, JsonObject p, long companyId) {
        JsonArray list = new JsonArray();
        for (JsonObject entry : ofCompany(name, num(p, "companyId"), companyId)) {
            if (!entry.has("activo") || entry.get("activo").getAsBoolean()) {
                list.add(entry);
            }
        }
        return list;
    }

    /** The entries of a collection in the company asked for, which must be the caller's own. */
    private Iterable<JsonObject> ofCompany(String name, long asked, long companyId) {
        if (asked != companyId) {
            throw new ServiceException("java.lang.SecurityException");
        }
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(name)) {
            if (num(e.getAsJsonObject(), "companyId") == companyId) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private JsonObject company(long companyId) {
        for (JsonElement c : data.getAsJsonArray("companies")) {
            if (num(c.getAsJsonObject(), "companyId") == companyId) {
                return c.getAsJsonObject();
            }
        }
        throw new ServiceException("No Company exists with the primary key " + companyId);
    }

    private JsonObject userByEmail(long companyId, String email) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (num(u, "companyId") == companyId && str(u, "emailAddress").equalsIgnoreCase(email)) {
                return u;
            }
        }
        throw new ServiceException("No User exists with the key {companyId=" + companyId + ", emailAddress=" + email + "}");
    }

    private static JsonObject userInfo(JsonObject u) {
        JsonObject info = new JsonObject();
        for (String key : new String[]{"userId", "companyId", "screenName", "firstName", "middleName", "lastName", "isBasic", "isValidator", "isAdmin"}) {
            info.add(key, u.get(key));
        }
        return info;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long num(JsonObject o, String key) {
        String value = str(o, key).trim();
        return value.isEmpty() ? 0 : Long.parseLong(value);
    }

    /** An error the portal reports as {"exception": message}. */
    static class ServiceException extends RuntimeException {
        ServiceException(String message) {
            super(message);
        }
    }
}
