/*
 * Holds one console log entry as three strings: the message text, its level and its type. toString
 * prints all three for debugging.
 */
package com.brimemex.tool.console.model;

public class ConsoleLog {
    private String mLog;
    private String mLevel;
    private String mType;

    /**
     * No field is checked, so any of them may be null; toString then prints the word null for that
     * field.
     */
    public ConsoleLog(String log, String level, String type) {
        mLog = log;
        mLevel = level;
        mType = type;
    }

    public String getLog() {
        return mLog;
    }

    public void setLog(String log) {
        this.mLog = log;
    }

    public String getLevel() {
        return mLevel;
    }

    public void setLevel(String level) {
        this.mLevel = level;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    @Override
    public String toString() {
        return "ConsoleLog{" +
                "mLog='" + mLog + '\'' +
                ", mLevel='" + mLevel + '\'' +
                ", mType='" + mType + '\'' +
                '}';
    }
}
