/*
 * Stand-in for the SmartFox client library (it.gotoandplay.smartfoxclient), which no package
 * registry serves. Only the members that the app calls are here.
 */
package it.gotoandplay.smartfoxclient;

public interface ISFSEventListener {
    void handleEvent(SFSEvent event);
}
