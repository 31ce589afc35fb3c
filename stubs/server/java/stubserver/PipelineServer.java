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
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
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
        // Only the batch invoker path is served here. Liferay also takes each action at its own
        // URL under /api/jsonws, and such a request reaches no context on this server, which
        // answers it with a 404.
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
                // Liferay's invoker answers a single command object with that command's result
                // alone. This stub wraps the command in a batch, so it replies with a one-element
                // array instead.
                JsonArray batch = commands.isJsonArray() ? commands.getAsJsonArray() : single(commands);
                JsonArray results = new JsonArray();
                for (JsonElement command : batch) {
                    // Only the first key of each command is read, and it is taken as the path as
                    // it stands. Liferay's invoker also accepts keys that carry a $variable name
                    // and nested commands in the parameters; this stub resolves neither and
                    // reports such a key as an unknown action.
                    Map.Entry<String, JsonElement> entry = command.getAsJsonObject().entrySet().iterator().next();
                    results.add(invoke(user, entry.getKey(), entry.getValue().getAsJsonObject()));
                }
                reply = results.toString();
            } catch (RuntimeException e) {
                JsonObject error = new JsonObject();
                error.addProperty("exception", e instanceof ServiceException ? e.getMessage() : String.valueOf(e));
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
            case PORTLET + "pipe/find-by": {
                JsonArray pipes = new JsonArray();
                for (JsonObject pipe : ofCompany("pipes", companyId, companyId)) {
                    if (num(pipe, "userId") == num(p, "userId")) {
                        pipes.add(withDocuments(pipe));
                    }
                }
                return pipes;
            }
            case PORTLET + "pipe/filter-by": {
                JsonArray pipes = new JsonArray();
                for (JsonObject pipe : ofCompany("pipes", num(p, "companyIdFilter"), companyId)) {
                    if (matches(pipe, p)) {
                        pipes.add(withDocuments(pipe));
                    }
                }
                return pipes;
            }
            case PORTLET + "pipe/cambiar-pipe-status_-a_-ganado":
                return setStatus(companyId, num(p, "pipePKId"), "Ganado");
            case PORTLET + "pipe/cambiar-pipe-status_-a_-perdido":
                return setStatus(companyId, num(p, "pipePKId"), "Perdido");
            case PORTLET + "pipe/create-or-update":
                return createOrUpdate(user, p);
            case PORTLET + "pipe/fetch-pipe":
                return withDocuments(pipe(companyId, num(p, "pipeId")));
            case PORTLET + "pipe/add-file_-base64": {
                JsonObject pipe = pipe(companyId, num(p, "pipeId"));
                String name = str(p, "filename");
                Base64.getMimeDecoder().decode(str(p, "image"));
                JsonObject document = new JsonObject();
                document.addProperty("fileEntryId", nextId("document"));
                document.addProperty("pipeId", num(pipe, "pipePKId"));
                document.addProperty("fileName", name);
                document.addProperty("fileExt", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "");
                document.addProperty("mimeType", str(p, "mimeType"));
                document.addProperty("content", str(p, "image").replaceAll("\\s", ""));
                data.getAsJsonArray("documents").add(document);
                return documentResponse(num(document, "fileEntryId"));
            }
            case PORTLET + "pipe/descargar-file_-base64": {
                JsonObject content = new JsonObject();
                content.addProperty("fileBase64", str(document(companyId, num(p, "fileEntryId")), "content"));
                return content;
            }
            case PORTLET + "pipe/delete-file_-base64":
                data.getAsJsonArray("documents").remove(document(companyId, num(p, "fileEntryId")));
                return documentResponse(num(p, "fileEntryId"));
            default:
                throw new ServiceException("No JSON web service action with path " + path);
        }
    }

    /**
     * Whether an opportunity meets each criterion of filter-by that is on: an empty string, 0 or
     * "0" leaves a criterion off. Text is compared ignoring case (the client by a part of its
     * name), amounts and percentages by range, dates (dd/MM/yyyy) by range.
     */
    static boolean matches(JsonObject pipe, JsonObject p) {
        return sameId(p, "userIdFilter", pipe, "userId")
                && (off(p, "clienteFilter") || str(pipe, "cliente").toLowerCase().contains(str(p, "clienteFilter").toLowerCase()))
                && sameText(p, "nb_biFilter", pipe, "nb_bi")
                && sameText(p, "cierreSemanalFilter", pipe, "cierreSemanal")
                && inRange(p, "totalDesdeFilter", "totalHastaFilter", pipe, "total")
                && inRange(p, "totalRecurrenteAnualDesdeFilter", "totalRecurrenteAnualHastaFilter", pipe, "totalRecurrenteAnual")
                && sameId(p, "productoFamiliaPKIdFilter", pipe, "productoFamiliaPKId")
                && sameId(p, "productoCategoriaPKIdFilter", pipe, "productoCategoriaPKId")
                && inDates(p, "fechaCierreDesdeFilter", "fechaCierreHastaFilter", pipe, "fechaCierre")
                && inRange(p, "porcentajeDesdeFilter", "porcentajeHastaFilter", pipe, "porcentaje")
                && sameText(p, "rentingFilter", pipe, "renting")
                && sameText(p, "proximaAccionFilter", pipe, "proximaAccion")
                && inDates(p, "fechaProximaAccionDesdeFilter", "fechaProximaAccionHastaFilter", pipe, "fechaProximaAccion");
    }

    private static boolean off(JsonObject p, String key) {
        String value = str(p, key).trim();
        return value.isEmpty() || value.equals("0");
    }

    private static boolean sameId(JsonObject p, String key, JsonObject pipe, String field) {
        return off(p, key) || num(p, key) == num(pipe, field);
    }

    private static boolean sameText(JsonObject p, String key, JsonObject pipe, String field) {
        return off(p, key) || str(p, key).trim().equalsIgnoreCase(str(pipe, field).trim());
    }

    private static boolean inRange(JsonObject p, String from, String to, JsonObject pipe, String field) {
        float value = amount(str(pipe, field));
        return (str(p, from).trim().isEmpty() || value >= amount(str(p, from)))
                && (str(p, to).trim().isEmpty() || value <= amount(str(p, to)));
    }

    private static boolean inDates(JsonObject p, String from, String to, JsonObject pipe, String field) {
        if (off(p, from) && off(p, to)) {
            return true;
        }
        Date value = date(str(pipe, field));
        return value != null && (off(p, from) || !value.before(date(str(p, from))))
                && (off(p, to) || !value.after(date(str(p, to))));
    }

    static float amount(String text) {
        return text.trim().isEmpty() ? 0 : Float.parseFloat(text.trim());
    }

    private static Date date(String text) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy").parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** An opportunity as the replies give it: with its documents listed, without their content. */
    private JsonObject withDocuments(JsonObject pipe) {
        JsonArray documents = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("documents")) {
            JsonObject document = e.getAsJsonObject();
            if (num(document, "pipeId") == num(pipe, "pipePKId")) {
                JsonObject listed = document.deepCopy();
                listed.remove("content");
                documents.add(listed);
            }
        }
        JsonObject reply = pipe.deepCopy();
        reply.add("documents", documents);
        return reply;
    }

    private JsonElement setStatus(long companyId, long pipePKId, String status) {
        pipe(companyId, pipePKId).addProperty("status", status);
        return new JsonPrimitive(pipePKId);
    }

    /**
     * A pipePKId of 0 creates an opportunity of the caller's, in status "Editando"; any other
     * updates that one, whose status stays, with the owner given. The totals are worked out from
     * the amounts.
     */
    private JsonElement createOrUpdate(JsonObject user, JsonObject p) {
        long companyId = num(user, "companyId");
        JsonObject pipe;
        JsonObject owner;
        if (num(p, "pipePKId") == 0) {
            if (num(p, "companyId") != companyId) {
                throw new ServiceException("java.lang.SecurityException");
            }
            pipe = new JsonObject();
            pipe.addProperty("pipePKId", nextId("pipe"));
            pipe.addProperty("companyId", companyId);
            pipe.addProperty("status", "Editando");
            data.getAsJsonArray("pipes").add(pipe);
            owner = user;
        } else {
            pipe = pipe(companyId, num(p, "pipePKId"));
            owner = userById(companyId, num(p, "userId"));
        }
        pipe.addProperty("userId", num(owner, "userId"));
        pipe.addProperty("comercial", str(owner, "firstName") + " " + str(owner, "lastName"));
        for (String key : new String[]{"cliente", "nb_bi", "cierreSemanal", "soft", "servicios", "otros", "manto", "cloud",
                "suscOL_Mes", "suscOL_Anual", "producto", "fechaCierre", "porcentaje", "renting", "proximaAccion",
                "fechaProximaAccion", "comentarios", "telefono", "email", "contacto", "numSolicitud", "detalleCampaign",
                "fechaCreacion", "numUsuarios", "horaProximaAccion", "softwareActual2"}) {
            pipe.addProperty(key, str(p, key));
        }
        for (String key : new String[]{"campaignPKId", "partnerPKId", "softwareActualPKId"}) {
            pipe.addProperty(key, num(p, key));
        }
        pipe.addProperty("productoFamiliaPKId", num(p, "productoFamilia"));
        pipe.addProperty("productoCategoriaPKId", num(p, "productoCategoria"));
        pipe.addProperty("clientePKId", String.valueOf(num(p, "clientePKId")));
        pipe.addProperty("total", String.valueOf(amount(str(p, "soft")) + amount(str(p, "servicios")) + amount(str(p, "otros"))));
        pipe.addProperty("totalRecurrenteAnual", String.valueOf(amount(str(p, "manto")) + amount(str(p, "cloud")) * 12 + amount(str(p, "suscOL_Anual"))));
        // The app reads a campaign's id from its productoFamiliaPKId key.
        String campaignName = "";
        for (JsonElement e : data.getAsJsonArray("campaigns")) {
            if (num(e.getAsJsonObject(), "productoFamiliaPKId") == num(p, "campaignPKId")) {
                campaignName = str(e.getAsJsonObject(), "name");
            }
        }
        pipe.addProperty("campaignName", campaignName);
        return new JsonPrimitive(num(pipe, "pipePKId"));
    }

    private JsonObject pipe(long companyId, long pipePKId) {
        for (JsonObject pipe : ofCompany("pipes", companyId, companyId)) {
            if (num(pipe, "pipePKId") == pipePKId) {
                return pipe;
            }
        }
        throw new ServiceException("No Pipe exists with the primary key " + pipePKId);
    }

    private JsonObject document(long companyId, long fileEntryId) {
        for (JsonElement e : data.getAsJsonArray("documents")) {
            JsonObject document = e.getAsJsonObject();
            if (num(document, "fileEntryId") == fileEntryId) {
                pipe(companyId, num(document, "pipeId"));
                return document;
            }
        }
        throw new ServiceException("No DLFileEntry exists with the primary key " + fileEntryId);
    }

    private static JsonObject documentResponse(long documentId) {
        JsonObject response = new JsonObject();
        response.addProperty("code", 0);
        response.addProperty("message", "OK");
        response.addProperty("documentId", documentId);
        return response;
    }

    private long nextId(String kind) {
        JsonObject ids = data.getAsJsonObject("nextIds");
        long id = num(ids, kind);
        ids.addProperty(kind, id + 1);
        return id;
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
        List<JsonObject> list = new ArrayList<>();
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

    private JsonObject userById(long companyId, long userId) {
        for (JsonObject u : ofCompany("users", companyId, companyId)) {
            if (num(u, "userId") == userId) {
                return u;
            }
        }
        throw new ServiceException("No User exists with the primary key " + userId);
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
