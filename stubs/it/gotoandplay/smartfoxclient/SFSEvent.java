/*
 * Stand-in for the SmartFox client library (it.gotoandplay.smartfoxclient): an event name and its
 * parameters, as the client dispatches them to its listeners.
 */
package it.gotoandplay.smartfoxclient;

import it.gotoandplay.smartfoxclient.data.SFSObject;

public class SFSEvent {
    private final String name;
    private final SFSObject params;

    public SFSEvent(String name, SFSObject params) {
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public SFSObject getParams() {
        return params;
    }
}
