/*
 * Plain holder of a task id, an app id string, an interval and a piece size; nothing checks the
 * values, and fields left unset stay 0 or null.
 */
package com.tortatix.dfga.sdk.bean;

public class Config {
    private int tid;
    private String aid;
    private int interval;
    private int pieceSize;

    public Config() {
    }

    public int getTid() { return tid; }
    public void setTid(int tid) { this.tid = tid; }
    public String getAid() { return aid; }
    public void setAid(String aid) { this.aid = aid; }
    public int getInterval() { return interval; }
    public void setInterval(int interval) { this.interval = interval; }
    public int getPieceSize() { return pieceSize; }
    public void setPieceSize(int pieceSize) { this.pieceSize = pieceSize; }
}
