// Stand-in for the app's two servers, which can't be had here: the API at https://api-server.example
// (JSON POSTs to /api/..., the banner under /assets) and the version server at
// http://version-check.example. Servers on loopback answer both by host and path, from data.json
// beside it: plain HTTP for the version server, TLS (a certificate of its own, made by the JDK's
// keytool) for the API, which refuses plain HTTP. The app reaches them through the JVM's proxy
// settings, HTTPS through a CONNECT tunnel (useAsProxy).
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

    private static SSLContext tls;

    public final JSONObject data;
    private final HttpServer server;
    private final HttpsServer secureServer;
    private final ServerSocket tunnel;

    public ApiServer() throws IOException, JSONException {
        data = new JSONObject(new String(resource("data.json"), StandardCharsets.UTF_8));
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        // When used as the HTTP proxy, this server answers by the Host header itself, where a real
        // forward proxy would pass the request on to that host.
        server.createContext("/", this::handle);
        server.start();
        secureServer = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        secureServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
        secureServer.createContext("/", this::handle);
        secureServer.start();
        tunnel = new ServerSocket(0, 50, loopback);
        daemon(this::tunnel);
    }

    /**
     * Points the JVM's HTTP and HTTPS proxy settings at this server, so the app's fixed hosts reach
     * it, and has HTTPS connections trust its certificate, as a test device with it installed would.
     */
    public ApiServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + tunnel.getLocalPort());
        // The trust managers come from a store holding only the generated key, so HTTPS
        // connections that use the default factory from here on trust this certificate alone, not
        // the public authorities a real device also trusts.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return this;
    }

    public void stop() {
        server.stop(0);
        secureServer.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
    }

    /** A key and certificate for api-server.example, made once by keytool, trusted by the client side. */
    private static synchronized SSLContext tls() throws IOException {
        if (tls == null) {
            File store = File.createTempFile("api-server", ".p12");
            store.delete();
            store.deleteOnExit();
            try {
                // The key pair is made fresh for each JVM run in a temporary store, unlike a real
                // server's lasting certificate, so only clients handed this context accept it.
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-alias", "api-server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                        "-dname", "CN=api-server.example", "-ext", "SAN=dns:api-server.example",
                        "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "api-server")
                        .redirectErrorStream(true).start();
                keytool.getInputStream().readAllBytes();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    keys.load(in, "api-server".toCharArray());
                }
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagers.init(keys, "api-server".toCharArray());
                TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagers.init(keys);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
                tls = context;
            } catch (GeneralSecurityException | InterruptedException e) {
                throw new IOException(e);
            }
        }
        return tls;
    }

    /** Answers each CONNECT with a tunnel to the TLS server, whatever host it names. */
    private void tunnel() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                daemon(() -> {
                    try (Socket target = new Socket(InetAddress.getLoopbackAddress(), secureServer.getAddress().getPort())) {
                        InputStream in = client.getInputStream();
                        // The request's head ends with an empty line.
                        for (int last = 0, c; last != 0x0d0a0d0a; last = last << 8 | c) {
                            if ((c = in.read()) < 0) {
                                return;
                            }
                        }
                        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        daemon(() -> pipe(target, client));
                        pipe(client, target);
                    } catch (IOException ignored) {
                    } finally {
                        try {
                            client.close();
                        } catch (IOException ignored) {
                        }
                    }
                });
            } catch (IOException closed) {
                return;
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        try {
            if (host.equals("api-server.example") && !(exchange instanceof HttpsExchange)) {
                exchange.getResponseHeaders().set("Location", "https://" + host + exchange.getRequestURI().getRawPath());
                send(exchange, 301, "text/plain", new byte[0]);
            } else if (host.equals("version-check.example") && path.equals("/check_version.php")) {
                String query = exchange.getRequestURI().getQuery();
                String id = query == null ? "" : query.replaceFirst("^.*\\bid=([^&]*).*$", "$1");
                String version = data.getJSONObject("versiones").optString(id, null);
                if (version == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "text/html; charset=utf-8",
                            ("<html><body>" + version + "</body></html>").getBytes(StandardCharsets.UTF_8));
                }
            } else if (host.equals("api-server.example") && path.equals("/assets/banners/app_banner.png")) {
                send(exchange, 200, "image/png", resource("app_banner.png"));
            } else if (host.equals("api-server.example") && path.startsWith("/api/")
                    && exchange.getRequestMethod().equals("POST")) {
                if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    send(exchange, 401, "text/plain", new byte[0]);
                    return;
                }
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject answer = api(path.substring("/api/".length()), new JSONObject(body.isEmpty() ? "{}" : body));
                if (answer == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
        }
    }

    private boolean authorized(String header) throws JSONException {
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                data.getString("api_auth").getBytes(StandardCharsets.UTF_8));
        return expected.equals(header);
    }

    /** Answers one API call in the shape the app's screens read; null for an unknown call. */
    synchronized JSONObject api(String call, JSONObject request) throws JSONException {
        switch (call) {
            case "login": {
                for (JSONObject cliente : list("clientes")) {
                    if (cliente.getString("email").equalsIgnoreCase(request.optString("email").trim())
                            && cliente.getString("password").equals(request.optString("password"))) {
                        return success("Bienvenido", publicCliente(cliente));
                    }
                }
                return error("Email o contraseña incorrectos");
            }
            case "get_paquetes": {
                JSONObject porEstado = new JSONObject();
                for (String estado : new String[]{"casilla", "transito", "sucursal", "retirado"}) {
                    porEstado.put(estado, new JSONArray());
                }
                for (JSONObject paquete : paquetesDe(request.optInt("cliente_id"))) {
                    porEstado.getJSONArray(paquete.getString("estado")).put(paquete);
                }
                return success("Paquetes del cliente", porEstado);
            }
            case "save_token": {
                JSONObject cliente = cliente(request.optInt("cliente_id", request.optInt("usuario_id")));
                String token = request.optString("token");
                if (cliente == null || token.isEmpty()) {
                    return error("No se pudo guardar el token");
                }
                cliente.put("token", token);
                return success("Token guardado", null).put("token", token);
            }
            case "get_sucursales": {
                JSONArray sucursales = new JSONArray();
                for (JSONObject sucursal : list("sucursales")) {
                    if (sucursal.getString("tipo").equals(request.optString("tipo_sucursal"))) {
                        sucursales.put(sucursal);
                    }
                }
                return success("Sucursales", sucursales);
            }
            case "get_sucursales_and_paquetes": {
                JSONArray sucursales = new JSONArray();
                for (JSONObject sucursal : list("sucursales")) {
                    if (sucursal.getString("tipo").equals("sucursal")) {
                        sucursales.put(new JSONObject().put("id", sucursal.getInt("id")).put("nombre", sucursal.getString("nombre")));
                    }
                }
                boolean hasPendientes = false;
                for (JSONObject paquete : paquetesDe(request.optInt("cliente_id"))) {
                    hasPendientes |= !paquete.getString("estado").equals("retirado");
                }
                return success("Sucursales disponibles",
                        new JSONObject().put("sucursales", sucursales).put("hasPendientes", hasPendientes));
            }
            case "guardar_cambios": {
                JSONObject cliente = cliente(request.optInt("cliente_id"));
                if (cliente == null) {
                    return error("Cliente no encontrado");
                }
                for (String campo : new String[]{"nombre", "cedula", "email", "celular"}) {
                    cliente.put(campo, request.optString(campo));
                }
                cliente.put("sucursal_id", request.optInt("sucursal_id", cliente.getInt("sucursal_id")));
                return success("Tus datos fueron actualizados", publicCliente(cliente));
            }
            case "get_preguntas_frecuentes":
                return success("Preguntas frecuentes", data.getJSONArray("preguntas"));
            case "enviar_mensaje": {
                for (String campo : new String[]{"nombre", "telefono", "email", "mensaje"}) {
                    if (request.optString(campo).trim().isEmpty()) {
                        return error("Falta completar el campo " + campo);
                    }
                }
                append("mensajes", request);
                return success("Gracias por escribirnos, pronto te responderemos", null);
            }
            case "solicitar_delivery": {
                int clienteId = request.optInt("cliente_id");
                JSONArray ids = request.optJSONArray("paquetes");
                if (ids == null || ids.length() == 0) {
                    return error("Debe seleccionar al menos un paquete");
                }
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject paquete = null;
                    for (JSONObject candidato : paquetesDe(clienteId)) {
                        if (candidato.getString("id").equals(ids.getString(i))) {
                            paquete = candidato;
                        }
                    }
                    if (paquete == null || !paquete.getString("estado").equals("sucursal")) {
                        return error("El paquete " + ids.getString(i) + " no está en sucursal");
                    }
                }
                append("deliveries", request);
                return success("Delivery solicitado para " + ids.length() + " paquete(s)", null);
            }
            default:
                return null;
        }
    }

    private static JSONObject success(String message, Object object) throws JSONException {
        JSONObject answer = new JSONObject().put("status", "success").put("message", message);
        return object == null ? answer : answer.put("object", object);
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("status", "error").put("message", message).put("object", JSONObject.NULL);
    }

    private JSONObject[] list(String key) throws JSONException {
        JSONArray array = data.getJSONArray(key);
        JSONObject[] items = new JSONObject[array.length()];
        for (int i = 0; i < items.length; i++) {
            items[i] = array.getJSONObject(i);
        }
        return items;
    }

    private JSONObject cliente(int id) throws JSONException {
        for (JSONObject cliente : list("clientes")) {
            if (cliente.getInt("id") == id) {
                return cliente;
            }
        }
        return null;
    }

    private List<JSONObject> paquetesDe(int clienteId) throws JSONException {
        List<JSONObject> paquetes = new ArrayList<>();
        for (JSONObject paquete : list("paquetes")) {
            if (paquete.getInt("cliente_id") == clienteId) {
                paquetes.add(paquete);
            }
        }
        return paquetes;
    }

    private static JSONObject publicCliente(JSONObject cliente) throws JSONException {
        return new JSONObject(cliente, new String[]{"id", "nombre", "codigo", "cedula", "email", "celular", "sucursal_id"});
    }

    private void append(String key, JSONObject item) throws JSONException {
        if (!data.has(key)) {
            data.put(key, new JSONArray());
        }
        data.getJSONArray(key).put(item);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }
}
