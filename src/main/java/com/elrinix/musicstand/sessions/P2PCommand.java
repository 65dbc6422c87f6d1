/*
 * Models one peer-to-peer message as a command name, a message id, a version and a free-form
 * attribute map, with JSON keys set by the Gson annotations. A static table pairs each known
 * command with the version this build speaks. The constructor stamps that version onto new
 * commands, and isCommandSupported checks received ones against the same table, so a command
 * passes only when both its name and its number match.
 */
package com.elrinix.musicstand.sessions;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class P2PCommand {

    /**
     * Maps each command name to its expected version. The map is wrapped unmodifiable, so it
     * cannot change after the class loads. Adding a command or changing its number here changes
     * both what is sent and what isCommandSupported accepts.
     */
    private static final Map<String, Integer> COMMAND_VERSION_MAP;
    static
    {
        Map<String, Integer> commandVersionMap = new HashMap<String, Integer>();
        commandVersionMap.put("load_plan", 1);
        commandVersionMap.put("server_alt_peer_id", 1);
        commandVersionMap.put("session_closing", 1);
        commandVersionMap.put("show_page", 1);
        commandVersionMap.put("pick_plan_item", 1);
        commandVersionMap.put("goto_page", 1);
        commandVersionMap.put("refresh_plan", 1);
        commandVersionMap.put("close_pdf_view", 1);
        commandVersionMap.put("refresh_plan_if_same_user", 1);
        commandVersionMap.put("client_request_play", 1);

        COMMAND_VERSION_MAP = Collections.unmodifiableMap(commandVersionMap);
    }
    @SerializedName("attributes")
    private Map<String, Object> attributes;
    @SerializedName("command")
    private String command;
    @SerializedName("message_id")
    private String messageId;
    @SerializedName("version")
    private int version;

    public P2PCommand(String command) {
        this.attributes = new HashMap<String, Object>();
        this.command = command;

        // A name missing from the table gets version -1. Such a command also fails
        // isCommandSupported, because its name has no entry.
        this.setVersion(COMMAND_VERSION_MAP.get(command) != null ? COMMAND_VERSION_MAP.get(command) : -1);
    }

    public static boolean isCommandSupported(P2PCommand command) {
        int commandVersion = command.getVersion();
        String commandName = command.getCommand();

        if (COMMAND_VERSION_MAP.get(commandName) == null) {
            return false;
        }

        // The Integer from the map is unboxed against the int, so this is a numeric comparison.
        // goto_page at version 1 returns true, and goto_page at version 2 falls through to false.
        if (COMMAND_VERSION_MAP.get(commandName) == commandVersion) {
            return true;
        }

        return false;
    }

    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    public String getCommand() {
        return command;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getVersion() {
        return version;
    }

    public void setAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "P2PCommand{" +
                "command='" + command + '\'' +
                ", messageId='" + messageId + '\'' +
                ", version=" + version +
                ", attributes=" + attributes +
                '}';
    }
}
