/*
 * Stand-in for the SmartFox client library (it.gotoandplay.smartfoxclient), which no package
 * registry serves. It keeps the members the app calls and does their work for real: a TCP
 * connection to the game server, one JSON object per line each way (the wire format of this
 * stand-in and of the stand-in game server in stubs/), listeners held per event name, and the
 * rooms and users kept from what the server sends. Events are dispatched on the reading thread,
 * as the real client does.
 */
package it.gotoandplay.smartfoxclient;

import it.gotoandplay.smartfoxclient.data.Room;
import it.gotoandplay.smartfoxclient.data.SFSObject;
import it.gotoandplay.smartfoxclient.data.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SmartFoxClient {
    private static final int CONNECT_TIMEOUT_MS = 5000;

    public String defaultZone = null;
    public int activeRoomId = -1;
    public String blueBoxIpAddress;
    public int blueBoxPort;

    private final boolean debug;
    private final Map<String, List<ISFSEventListener>> listeners = new HashMap<String, List<ISFSEventListener>>();
    private final Map<Integer, Room> rooms = new LinkedHashMap<Integer, Room>();
    private volatile Socket socket;
    private Writer out;

    public SmartFoxClient(boolean debug) {
        this.debug = debug;
    }

    public synchronized void addEventListener(String event, ISFSEventListener listener) {
        List<ISFSEventListener> list = listeners.get(event);
        if (list == null) {
            list = new CopyOnWriteArrayList<ISFSEventListener>();
            listeners.put(event, list);
        }
        list.add(listener);
    }

    public synchronized void removeEventListener(String event, ISFSEventListener listener) {
        List<ISFSEventListener> list = listeners.get(event);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** Blocks until connected or failed; either way onConnection tells the listeners. */
    public void connect(String host, int port) {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            synchronized (this) {
                socket = s;
                out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            log("connect failed: " + e);
            closeQuietly(s);
            dispatch("onConnection", params("success", false, "error", String.valueOf(e.getMessage())));
            return;
        }
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop(socket);
            }
        }, "SmartFoxClient-reader");
        reader.setDaemon(true);
        reader.start();
        dispatch("onConnection", params("success", true));
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    public void disconnect() {
        Socket s;
        synchronized (this) {
            s = socket;
            socket = null;
            out = null;
            defaultZone = null;
            activeRoomId = -1;
            rooms.clear();
        }
        closeQuietly(s);
    }

    public void login(String zone, String name, String pass) {
        send(message("login", "zone", zone, "name", name, "pass", pass));
    }

    public void logout() {
        send(message("logout"));
    }

    public void getRoomList() {
        send(message("getRoomList"));
    }

    public synchronized Map<Integer, Room> getAllRooms() {
        return new LinkedHashMap<Integer, Room>(rooms);
    }

    public synchronized Room getActiveRoom() {
        return rooms.get(activeRoomId);
    }

    public void joinRoom(int id, String pwd, boolean spectator) {
        send(message("joinRoom", "id", id, "pwd", pwd, "spectator", spectator));
    }

    public void leaveRoom(int roomId) {
        send(message("leaveRoom", "id", roomId));
    }

    public void sendXtMessage(String extension, String cmd, SFSObject data, int roomId) {
        JSONObject msg = message("xt", "ext", extension, "cmd", cmd, "room", roomId);
        try {
            msg.put("data", data == null ? new JSONObject() : data.toJson());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(msg);
    }

    public void sendPublicMessage(String text) {
        send(message("pubMsg", "msg", text, "room", activeRoomId));
    }

    private void send(JSONObject msg) {
        Writer w;
        synchronized (this) {
            w = out;
        }
        if (w == null) {
            log("not connected, dropped " + msg);
            return;
        }
        try {
            synchronized (w) {
                w.write(msg.toString());
                w.write('\n');
                w.flush();
            }
        } catch (IOException e) {
            log("send failed: " + e);
        }
    }

    private void readLoop(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().length() > 0) {
                    handle(new JSONObject(line));
                }
            }
        } catch (IOException e) {
            log("read ended: " + e);
        } catch (JSONException e) {
            log("bad message: " + e);
        }
        boolean lost;
        synchronized (this) {
            // disconnect() clears socket before closing it, so onConnectionLost is dispatched only
            // when the server closes the line or reading fails; the public client dispatches that
            // event when the connection closes from either side.
            lost = socket == s;
        }
        if (lost) {
            disconnect();
            dispatch("onConnectionLost", new SFSObject());
        }
    }

    private void handle(JSONObject msg) throws JSONException {
        String e = msg.getString("e");
        if (e.equals("login")) {
            if (msg.optBoolean("success")) {
                defaultZone = msg.optString("zone");
            }
            dispatch("onLogin", params("success", msg.optBoolean("success"), "name", msg.optString("name"),
                    "error", msg.optString("error")));
        } else if (e.equals("logout")) {
            synchronized (this) {
                defaultZone = null;
                activeRoomId = -1;
                rooms.clear();
            }
            dispatch("onLogout", new SFSObject());
        } else if (e.equals("roomList")) {
            JSONArray list = msg.getJSONArray("rooms");
            synchronized (this) {
                rooms.clear();
                for (int i = 0; i < list.length(); i++) {
                    Room room = new Room(list.getJSONObject(i));
                    rooms.put(room.getId(), room);
                }
            }
            dispatch("onRoomListUpdate", params("roomList", getAllRooms()));
        } else if (e.equals("joinOK")) {
            Room room = new Room(msg.getJSONObject("room"));
            synchronized (this) {
                rooms.put(room.getId(), room);
                activeRoomId = room.getId();
            }
            dispatch("onJoinRoom", params("room", room));
        } else if (e.equals("joinKO")) {
            dispatch("onJoinRoomError", params("error", msg.optString("error")));
        } else if (e.equals("roomLeft")) {
            int roomId = msg.getInt("roomId");
            synchronized (this) {
                if (activeRoomId == roomId) {
                    activeRoomId = -1;
                }
            }
            dispatch("onRoomLeft", params("roomId", roomId));
        } else if (e.equals("userEnter")) {
            int roomId = msg.getInt("roomId");
            User user = new User(msg.getJSONObject("user"));
            Room room = room(roomId);
            if (room != null) {
                room.addUser(user);
            }
            dispatch("onUserEnterRoom", params("roomId", roomId, "user", user));
        } else if (e.equals("userLeave")) {
            int roomId = msg.getInt("roomId");
            Room room = room(roomId);
            User user = room == null ? null : room.removeUser(msg.getInt("userId"));
            String name = user != null ? user.getName() : msg.optString("userName");
            dispatch("onUserLeaveRoom", params("roomId", roomId, "userId", msg.getInt("userId"), "userName", name));
        } else if (e.equals("pubMsg")) {
            Room room = room(msg.getInt("roomId"));
            User sender = room == null ? null : room.getUserList().get(msg.getInt("userId"));
            if (sender == null) {
                sender = new User(msg.getJSONObject("user"));
            }
            dispatch("onPublicMessage", params("sender", sender, "message", msg.getString("msg"), "roomId", msg.getInt("roomId")));
        } else if (e.equals("xt")) {
            dispatch("onExtensionResponse", params("dataObj", SFSObject.fromJson(msg.getJSONObject("data")), "type", "json"));
        }
    }

    private synchronized Room room(int roomId) {
        return rooms.get(roomId);
    }

    private void dispatch(String event, SFSObject params) {
        List<ISFSEventListener> list;
        synchronized (this) {
            List<ISFSEventListener> l = listeners.get(event);
            list = l == null ? new ArrayList<ISFSEventListener>() : new ArrayList<ISFSEventListener>(l);
        }
        SFSEvent evt = new SFSEvent(event, params);
        for (ISFSEventListener listener : list) {
            listener.handleEvent(evt);
        }
    }

    private static SFSObject params(Object... keyValues) {
        SFSObject obj = new SFSObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.put((String) keyValues[i], keyValues[i + 1]);
        }
        return obj;
    }

    private static JSONObject message(String type, Object... keyValues) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("t", type);
            for (int i = 0; i < keyValues.length; i += 2) {
                msg.put((String) keyValues[i], keyValues[i + 1] == null ? JSONObject.NULL : keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return msg;
    }

    private static void closeQuietly(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void log(String text) {
        if (debug) {
            System.out.println("[SmartFoxClient] " + text);
        }
    }
}
