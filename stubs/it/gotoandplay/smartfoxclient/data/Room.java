/*
 * Stand-in for the SmartFox client library: a room as the client knows it from the server's
 * room list and join messages, with the users in it.
 */
package it.gotoandplay.smartfoxclient.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class Room {
    private final int id;
    private final String name;
    private final int maxUsers;
    private final boolean limbo;
    private final boolean privateRoom;
    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private int userCount;

    /** Reads {id, name, maxUsers, limbo, priv, count, users[]} as the stand-in server sends a room. */
    public Room(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
        maxUsers = json.optInt("maxUsers");
        limbo = json.optBoolean("limbo");
        privateRoom = json.optBoolean("priv");
        userCount = json.optInt("count");
        JSONArray list = json.optJSONArray("users");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                addUser(new User(list.optJSONObject(i)));
            }
        }
    }

    public void addUser(User user) {
        users.put(user.getId(), user);
        userCount = Math.max(userCount, users.size());
    }

    public User removeUser(int userId) {
        User user = users.remove(userId);
        if (user != null) {
            userCount = users.size();
        }
        return user;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isLimbo() {
        return limbo;
    }

    public boolean isPrivate() {
        return privateRoom;
    }

    public int getUserCount() {
        return userCount;
    }

    public int getMaxUsers() {
        return maxUsers;
    }

    public Map<Integer, User> getUserList() {
        return users;
    }
}
