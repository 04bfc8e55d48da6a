// Stand-in for the game's server, at the address in the system property fyhd.address: it answers AppExt's calls.
package gameserver;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

public class GameServer {
    public static final List<String> requests = new Vector<>();
    public static JSONObject data;
    private static HttpServer s_server;

    public static synchronized void start() throws IOException, JSONException {
        if (s_server == null) {
            Uri address = Uri.parse(System.getProperty("fyhd.address"));
            data = new JSONObject(Files.readString(Path.of("stubs/gameserver/data.json")));
            s_server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
            s_server.createContext("/", GameServer::handle);
            s_server.start();
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Uri request = Uri.parse(exchange.getRequestURI().toString());
        requests.add(Uri.decode(request.toString()));
        byte[] body;
        try {
            String path = request.getPath().substring(1);
            body = path.equals("app.apk") ? new byte[data.getInt(path)] : answer(path, request).toString().getBytes("UTF-8");
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    // the user comes from the code, else from the openid; data.json holds the rest
    private static JSONObject answer(String path, Uri request) throws JSONException {
        JSONObject result = new JSONObject().put("code", 1).put("data", data.opt(path));
        String code = request.getQueryParameter("code");
        String openid = code == null || code.isEmpty() ? request.getQueryParameter("openid") : "wx_" + code;
        switch (path) {
            case "game/config":
                data.getJSONObject(path).put("apk_url", System.getProperty("fyhd.address") + "app.apk");
                break;
            case "game/userinfo":
                return openid.isEmpty() ? result.put("code", 40029)
                        : result.put("data", new JSONObject().put("openid", openid).put("nickname", openid).put("photo", ""));
            case "game/withdraw_show_list":
                return result.put("code", openid.isEmpty() ? 0 : 1);
        }
        return result;
    }
}
