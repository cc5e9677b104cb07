/*
 * Stand-in for the cloud server, not the real one: a small in-memory server on the JDK's
 * com.sun.net.httpserver and Gson that answers every endpoint CloudApi and SceneImageApi call. It
 * answers {"code":0,"msg":"","data":...}, or a non-zero code and a message for a bad request. The
 * nations, the icon images and the newest firmware and app versions are given at start; all else
 * comes from the requests.
 */
package cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import lib.codec.hex.HexUtils;

public class CloudServer {
    public static final int NEWEST_FIRMWARE = 8;
    public static final int NEWEST_APP = 120;

    /** "path: what it got", for each bind, kept command, report and success call. */
    public final BlockingQueue<String> kept = new LinkedBlockingQueue<>();

    private static final Gson gson = new Gson();
    private final HttpServer server;
    private final JsonArray nations = gson.fromJson("[{'serverCode':'us','name':'United States'},"
            + "{'serverCode':'de','name':'Germany'},{'serverCode':'cn','name':'China'}]", JsonArray.class);
    private final Map<String, byte[]> icons = new LinkedHashMap<>();
    private final Map<String, JsonObject> users = new HashMap<>();
    private String signedIn;
    private final Map<String, JsonObject> groups = new LinkedHashMap<>();
    private final Map<String, JsonObject> scenes = new LinkedHashMap<>();
    private final Map<String, JsonArray> sceneCommands = new HashMap<>();
    private final Map<String, byte[]> sceneImages = new HashMap<>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Map<String, JsonArray> shares = new HashMap<>();

    public CloudServer(int port) throws IOException {
        for (Color color : new Color[]{Color.RED, Color.BLUE}) {
            BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            Graphics graphics = image.getGraphics();
            graphics.setColor(color);
            graphics.fillRect(0, 0, 8, 8);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            icons.put(md5(png.toByteArray()), png.toByteArray());
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(1);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1).replace("/MagicHue", "");
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        Object data;
        try {
            data = answer(path, query, exchange.getRequestBody().readAllBytes(), exchange);
            data = data instanceof byte[] ? data : obj("code", 0, "msg", "", "data", data);
        } catch (RequestErrorException fail) {
            data = obj("code", fail.code, "msg", fail.getMessage());
        }
        boolean bytes = data instanceof byte[];
        byte[] out = bytes ? (byte[]) data : data.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", bytes ? "application/octet-stream" : "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private Object answer(String path, Map<String, String> query, byte[] raw, HttpExchange exchange) throws IOException {
        String text = new String(raw, StandardCharsets.UTF_8);
        JsonObject body = text.startsWith("{") ? new JsonParser().parse(text).getAsJsonObject() : new JsonObject();
        switch (path) {
            // Account and region.
            case "registerUser":
                if (string(body, "userID").isEmpty() || users.containsKey(string(body, "userID"))) {
                    throw new RequestErrorException(10001, "user exists or is empty");
                }
                users.put(string(body, "userID"), body);
                return obj("userID", string(body, "userID"));
            case "login": {
                JsonObject user = users.get(string(body, "userID"));
                if (user == null || !string(user, "password").equals(string(body, "password"))) {
                    throw new RequestErrorException(10002, "wrong user or password");
                }
                signedIn = string(body, "userID");
                return obj("userID", signedIn);
            }
            case "forgetPassword":
                known(users, string(body, "userID"), 10003);
                return true;
            case "updatePassword":
                if (signedIn == null || !string(users.get(signedIn), "password").equals(string(body, "oldPassword"))) {
                    throw new RequestErrorException(10004, "wrong password");
                }
                users.get(signedIn).add("password", body.get("newPassword"));
                return true;
            case "change/server":
                known(users, signedIn, 10005).add("serverCode", body.get("serverCode"));
                return true;
            case "loadNation":
                return nations;

            // Groups.
            case "addUserGroup":
                body.addProperty("groupUniID", UUID.randomUUID().toString());
                groups.put(string(body, "groupUniID"), body);
                return body;
            case "updateGroupAndDevices": {
                JsonObject group = known(groups, string(body, "groupUniID"), 20001);
                for (JsonElement mac : body.getAsJsonArray("deleteMacAddresses")) {
                    group.getAsJsonArray("macAddresses").remove(mac);
                }
                group.getAsJsonArray("macAddresses").addAll(body.getAsJsonArray("addMacAddresses"));
                return group;
            }
            case "getUserGroupList":
                return groups.values();
            case "deleteUserGroup":
                known(groups, query.get("groupUniID"), 20001);
                groups.remove(query.get("groupUniID"));
                return true;
            case "manipulationGroup":
                return obj("macAddresses", known(groups, string(body, "groupUniID"), 20001).get("macAddresses"));

            // Scenes, their images and the icons.
            case "saveScene":
                scenes.put(string(body, "sceneUniId"), body);
                return body;
            case "saveSceneItems": {
                JsonObject scene = known(scenes, string(body, "sceneUniId"), 20002);
                sceneCommands.put(string(body, "sceneUniId"), body.getAsJsonArray("dataCommandItems"));
                return scene;
            }
            case "loadScene":
                return scenes.values();
            case "deleteScene":
                known(scenes, query.get("sceneUniId"), 20002);
                scenes.remove(query.get("sceneUniId"));
                sceneCommands.remove(query.get("sceneUniId"));
                return query.get("sceneUniId");
            case "manipulationScene": {
                known(scenes, string(body, "sceneUniID"), 20002);
                JsonArray macs = new JsonArray();
                for (JsonElement command : sceneCommands.getOrDefault(string(body, "sceneUniID"), new JsonArray())) {
                    macs.add(command.getAsJsonObject().get("macAddress"));
                }
                return obj("macAddresses", macs);
            }
            case "batchGroupScene":
                groups.clear();
                scenes.clear();
                for (JsonElement group : body.getAsJsonArray("groups")) {
                    groups.put(string(group.getAsJsonObject(), "groupUniID"), group.getAsJsonObject());
                }
                for (JsonElement scene : body.getAsJsonArray("scenes")) {
                    scenes.put(string(scene.getAsJsonObject(), "sceneUniId"), scene.getAsJsonObject());
                }
                return obj("groups", groups.values(), "scenes", scenes.values());
            case "loadSceneIcon": {
                JsonArray list = new JsonArray();
                for (String md5 : icons.keySet()) {
                    list.add(obj("iconMd5", md5));
                }
                return list;
            }
            case "uploadSceneImg": {
                JsonObject scene = known(scenes, query.get("sceneUniId"), 20002);
                sceneImages.put(query.get("sceneUniId"), filePart(raw, exchange.getRequestHeaders().getFirst("Content-Type")));
                scene.addProperty("fileMd5", query.get("fileMd5"));
                scene.addProperty("fileFormat", query.get("fileFormat"));
                return scene;
            }
            case "downloadSceneImg":
                return known(sceneImages, query.get("sceneUniId"), 20003);
            case "downloadSceneIcon":
                return known(icons, query.get("iconMd5"), 20003);

            // Devices and sharing.
            case "bindToMeWithModelAES":
                if (string(body, "securityID").isEmpty()) {
                    throw new RequestErrorException(30002, "no securityID");
                }
                // fall through: bound as bindToMeWithModel binds
            case "bindToMeWithModel": {
                JsonObject module = body.getAsJsonObject("module");
                module.add("deviceName", body.get("moduleFriendlyName"));
                devices.put(string(module, "macAddress"), module);
                kept.add(path + ": " + string(module, "macAddress"));
                return true;
            }
            case "getMyBindDevicesAndState":
                return devices.values();
            case "removeDevice":
                known(devices, query.get("macAddress"), 30001);
                devices.remove(query.get("macAddress"));
                return true;
            case "postUpdateDeviceName":
                for (JsonElement device : body.getAsJsonArray("devices")) {
                    JsonObject bound = devices.get(string(device.getAsJsonObject(), "macAddress"));
                    if (bound != null) {
                        bound.add("deviceName", device.getAsJsonObject().get("deviceName"));
                    }
                }
                return true;
            case "shareDevice":
                shares.computeIfAbsent(string(body, "macAddress"), mac -> new JsonArray())
                        .add(obj("userID", string(body, "userID"), "bindedUniID", UUID.randomUUID().toString()));
                return true;
            case "getBindedUserListByMacAddress":
                return shares.getOrDefault(query.get("macAddress"), new JsonArray());
            case "removeBindedUserItem":
                for (Iterator<JsonElement> it = shares.getOrDefault(query.get("macAddress"), new JsonArray()).iterator(); it.hasNext(); ) {
                    if (string(it.next().getAsJsonObject(), "bindedUniID").equals(query.get("bindedUniID"))) {
                        it.remove();
                        return true;
                    }
                }
                throw new RequestErrorException(30003, "unknown shared user");

            // Commands.
            case "sendCommandBatch": {
                JsonArray commands = body.getAsJsonArray("dataCommandItems");
                for (JsonElement command : commands) {
                    known(devices, string(command.getAsJsonObject(), "macAddress"), 30001);
                }
                for (JsonElement command : commands) {
                    kept.add(path + ": " + string(command.getAsJsonObject(), "macAddress") + " " + string(command.getAsJsonObject(), "hexData"));
                }
                return true;
            }
            case "sendRequestCommand":
                known(devices, string(body, "macAddress"), 30001);
                return string(body, "hexData");
            case "closeRemoteController":
                return true;

            // Firmware, app updates, Alexa and reports.
            case "genCheckCode":
                return obj("checkCode", md5(raw));
            case "checkNewVer":
                return obj("hasNew", body.get("firmwareVer").getAsInt() < NEWEST_FIRMWARE, "firmwareVer", NEWEST_FIRMWARE);
            case "versionComparison":
                return obj("hasNew", body.get("appVer").getAsInt() < NEWEST_APP, "appVer", NEWEST_APP);
            case "upgradeSuccess":
            case "resetedSocketSuccess":
                kept.add(path + ": " + query.get("uniID"));
                return true;
            case "reportError":
                kept.add(path + ": " + string(body, "uniID") + " " + string(body, "errorMessage"));
                return true;
            case "linkToAlexa":
                if (string(body, "code").isEmpty()) {
                    throw new RequestErrorException(40001, "no code");
                }
                return true;
            case "bindToAlexa":
                return obj("url", "http://" + exchange.getRequestHeaders().getFirst("Host")
                        + "/alexa?os=" + URLEncoder.encode(string(body, "os"), "UTF-8"));
            default:
                throw new RequestErrorException(404, "no such endpoint: " + path);
        }
    }

    /** An object of the given keys and values. */
    private static JsonObject obj(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.add((String) keysAndValues[i], gson.toJsonTree(keysAndValues[i + 1]));
        }
        return object;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static <V> V known(Map<String, V> map, String key, int code) {
        if (!map.containsKey(key)) {
            throw new RequestErrorException(code, "unknown: " + key);
        }
        return map.get(key);
    }

    /** The bytes of the multipart form part named "file". */
    private static byte[] filePart(byte[] raw, String contentType) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        for (String part : new String(raw, StandardCharsets.ISO_8859_1).split(boundary)) {
            int start = part.indexOf("\r\n\r\n");
            if (start >= 0 && part.substring(0, start).contains("name=\"file\"")) {
                return part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        throw new RequestErrorException(20004, "no file part");
    }

    private static String md5(byte[] bytes) {
        try {
            return HexUtils.toHexString(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
