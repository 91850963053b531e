/*
 * Stand-in for the SmartFox client library: a user variable, kept as the text the server sent.
 */
package it.gotoandplay.smartfoxclient.data;

public class SFSVariable {
    private final String value;

    public SFSVariable(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
