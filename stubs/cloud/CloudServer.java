/*
 * Stand-in for the cloud server, not the real one: a small in-memory server on the JDK's
 * com.sun.net.httpserver and Gson that answers every endpoint of CloudApi and SceneImageApi on this
 * machine. It answers {"code":0,"msg":"","data":...}, or a non-zero code and a message for a bad
 * request. The nations, the icon images and the newest firmware and app versions are given at
 * start; everything else comes from the requests. What the fire-and-forget calls and the command
 * batches send is put in `kept`, so that a caller can see it arrive.
 */
package cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import lib.codec.hex.HexUtils;

public class CloudServer {
    public static final int NEWEST_FIRMWARE = 8;
    public static final int NEWEST_APP = 120;

    /** "path: what it got", for each kept command, report and success call. */
    public final BlockingQueue<String> kept = new LinkedBlockingQueue<>();

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final JsonArray nations = new JsonArray();
    private final Map<String, byte[]> icons = new LinkedHashMap<>();
    private final Map<String, JsonObject> users = new HashMap<>();
    private String signedIn;
    private final Map<String, JsonObject> groups = new LinkedHashMap<>();
    private final Map<String, JsonObject> scenes = new LinkedHashMap<>();
    private final Map<String, JsonArray> sceneCommands = new HashMap<>();
    private final Map<String, byte[]> sceneImages = new HashMap<>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Map<String, JsonArray> shares = new HashMap<>();

    /** A failure answered as a non-zero code and a message. */
    private static final class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public CloudServer(int port) throws IOException {
        addNation("us", "United States");
        addNation("de", "Germany");
        addNation("cn", "China");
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
        server.stop(0);
    }

    private void addNation(String serverCode, String name) {
        JsonObject nation = new JsonObject();
        nation.addProperty("serverCode", serverCode);
        nation.addProperty("name", name);
        nations.add(nation);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1).replace("/MagicHue", "");
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        byte[] raw = readAll(exchange.getRequestBody());
        JsonObject answer = new JsonObject();
        byte[] out;
        String type = "application/json";
        try {
            Object data = answer(path, query, raw, exchange);
            if (data instanceof byte[]) {
                out = (byte[]) data;
                type = "application/octet-stream";
            } else {
                answer.addProperty("code", 0);
                answer.addProperty("msg", "");
                answer.add("data", gson.toJsonTree(data));
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail fail) {
            answer.addProperty("code", fail.code);
            answer.addProperty("msg", fail.getMessage());
            out = answer.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private Object answer(String path, Map<String, String> query, byte[] raw, HttpExchange exchange)
            throws Fail, IOException {
        String text = new String(raw, StandardCharsets.UTF_8);
        JsonObject body = text.startsWith("{") ? new JsonParser().parse(text).getAsJsonObject() : new JsonObject();
        switch (path) {
            // Account and region.
            case "registerUser": {
                String userID = string(body, "userID");
                if (userID.isEmpty() || users.containsKey(userID)) {
                    throw new Fail(10001, "user exists or is empty");
                }
                users.put(userID, body);
                return userIdOf(userID);
            }
            case "login": {
                String userID = string(body, "userID");
                if (!users.containsKey(userID) || !string(users.get(userID), "password").equals(string(body, "password"))) {
                    throw new Fail(10002, "wrong user or password");
                }
                signedIn = userID;
                return userIdOf(userID);
            }
            case "forgetPassword":
                if (!users.containsKey(string(body, "userID"))) {
                    throw new Fail(10003, "unknown user");
                }
                return true;
            case "updatePassword":
                if (signedIn == null || !string(users.get(signedIn), "password").equals(string(body, "oldPassword"))) {
                    throw new Fail(10004, "wrong password");
                }
                users.get(signedIn).add("password", body.get("newPassword"));
                return true;
            case "change/server":
                if (signedIn == null) {
                    throw new Fail(10005, "not signed in");
                }
                users.get(signedIn).add("serverCode", body.get("serverCode"));
                return true;
            case "loadNation":
                return nations;

            // Groups.
            case "addUserGroup":
                body.addProperty("groupUniID", UUID.randomUUID().toString());
                groups.put(string(body, "groupUniID"), body);
                return body;
            case "updateGroupAndDevices": {
                JsonArray macs = known(groups, string(body, "groupUniID"), 20001).getAsJsonArray("macAddresses");
                for (JsonElement mac : body.getAsJsonArray("deleteMacAddresses")) {
                    macs.remove(mac);
                }
                macs.addAll(body.getAsJsonArray("addMacAddresses"));
                return groups.get(string(body, "groupUniID"));
            }
            case "getUserGroupList":
                return groups.values();
            case "deleteUserGroup":
                known(groups, query.get("groupUniID"), 20001);
                groups.remove(query.get("groupUniID"));
                return true;
            case "manipulationGroup":
                return macAddresses(known(groups, string(body, "groupUniID"), 20001).getAsJsonArray("macAddresses"));

            // Scenes, their images and the icons.
            case "saveScene":
                scenes.put(string(body, "sceneUniId"), body);
                return body;
            case "saveSceneItems":
                known(scenes, string(body, "sceneUniId"), 20002);
                sceneCommands.put(string(body, "sceneUniId"), body.getAsJsonArray("dataCommandItems"));
                return scenes.get(string(body, "sceneUniId"));
            case "loadScene":
                return scenes.values();
            case "deleteScene":
                known(scenes, query.get("sceneUniId"), 20002);
                scenes.remove(query.get("sceneUniId"));
                sceneCommands.remove(query.get("sceneUniId"));
                return query.get("sceneUniId");
            case "manipulationScene": {
                String id = string(body, "sceneUniID");
                known(scenes, id, 20002);
                JsonArray macs = new JsonArray();
                for (JsonElement command : sceneCommands.getOrDefault(id, new JsonArray())) {
                    macs.add(command.getAsJsonObject().get("macAddress"));
                }
                return macAddresses(macs);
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
                return body;
            case "loadSceneIcon": {
                JsonArray list = new JsonArray();
                for (String md5 : icons.keySet()) {
                    JsonObject icon = new JsonObject();
                    icon.addProperty("iconMd5", md5);
                    list.add(icon);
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
                    throw new Fail(30002, "no securityID");
                }
                // fall through: bound as bindToMeWithModel binds
            case "bindToMeWithModel": {
                JsonObject module = body.getAsJsonObject("module");
                module.add("deviceName", body.get("moduleFriendlyName"));
                devices.put(string(module, "macAddress"), module);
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
            case "shareDevice": {
                JsonObject account = new JsonObject();
                account.add("userID", body.get("userID"));
                account.addProperty("bindedUniID", UUID.randomUUID().toString());
                shares.computeIfAbsent(string(body, "macAddress"), mac -> new JsonArray()).add(account);
                return true;
            }
            case "getBindedUserListByMacAddress":
                return shares.getOrDefault(query.get("macAddress"), new JsonArray());
            case "removeBindedUserItem":
                for (Iterator<JsonElement> it = shares.getOrDefault(query.get("macAddress"), new JsonArray()).iterator(); it.hasNext(); ) {
                    if (string(it.next().getAsJsonObject(), "bindedUniID").equals(query.get("bindedUniID"))) {
                        it.remove();
                        return true;
                    }
                }
                throw new Fail(30003, "unknown shared user");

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
            case "genCheckCode": {
                JsonObject checkCode = new JsonObject();
                checkCode.addProperty("checkCode", md5(raw));
                return checkCode;
            }
            case "checkNewVer":
                return update("firmwareVer", body, NEWEST_FIRMWARE);
            case "versionComparison":
                return update("appVer", body, NEWEST_APP);
            case "upgradeSuccess":
            case "resetedSocketSuccess":
                kept.add(path + ": " + query.get("uniID"));
                return true;
            case "reportError":
                kept.add(path + ": " + string(body, "uniID") + " " + string(body, "errorMessage"));
                return true;
            case "linkToAlexa":
                if (string(body, "code").isEmpty()) {
                    throw new Fail(40001, "no code");
                }
                return true;
            case "bindToAlexa": {
                JsonObject url = new JsonObject();
                url.addProperty("url", "http://" + exchange.getRequestHeaders().getFirst("Host")
                        + "/alexa?os=" + URLEncoder.encode(string(body, "os"), "UTF-8"));
                return url;
            }
            default:
                throw new Fail(404, "no such endpoint: " + path);
        }
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject userIdOf(String userID) {
        JsonObject response = new JsonObject();
        response.addProperty("userID", userID);
        return response;
    }

    private static JsonObject macAddresses(JsonArray macs) {
        JsonObject widget = new JsonObject();
        widget.add("macAddresses", macs);
        return widget;
    }

    private static <V> V known(Map<String, V> map, String key, int code) throws Fail {
        V value = map.get(key);
        if (value == null) {
            throw new Fail(code, "unknown: " + key);
        }
        return value;
    }

    private static JsonObject update(String key, JsonObject body, int newest) {
        JsonObject info = new JsonObject();
        info.addProperty("hasNew", body.get(key).getAsInt() < newest);
        info.addProperty(key, newest);
        return info;
    }

    /** The bytes of the multipart form part named "file". */
    private static byte[] filePart(byte[] raw, String contentType) throws Fail {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : text.split(boundary)) {
            int start = part.indexOf("\r\n\r\n");
            if (start >= 0 && part.substring(0, start).contains("name=\"file\"")) {
                return part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        throw new Fail(20004, "no file part");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] bytes) {
        try {
            return HexUtils.toHexString(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
