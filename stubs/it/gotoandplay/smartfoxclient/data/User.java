/*
 * Stand-in for the SmartFox client library: a user in a room, with the seat (player id, -1 for a
 * spectator) and the user variables the server sent.
 */
package it.gotoandplay.smartfoxclient.data;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class User {
    private final int id;
    private final String name;
    private final int playerId;
    private final Map<String, SFSVariable> variables = new HashMap<String, SFSVariable>();

    /** Reads {id, name, pid, vars{}} as the stand-in game server sends a user. */
    public User(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
        playerId = json.optInt("pid", -1);
        JSONObject vars = json.optJSONObject("vars");
        if (vars != null) {
            for (Iterator<String> it = vars.keys(); it.hasNext(); ) {
                String key = it.next();
                variables.put(key, new SFSVariable(vars.optString(key)));
            }
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPlayerId() {
        return playerId;
    }

    public Map<String, SFSVariable> getVariables() {
        return variables;
    }
}
