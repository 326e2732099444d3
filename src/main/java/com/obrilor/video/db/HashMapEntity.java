package com.obrilor.video.db;

/**
 * One persisted pair: a caller's task id and the engine's infohash for it.
 */
public class HashMapEntity {
    /**
     * FSLocalImpl keeps one row per taskID, the table's primary key.
     */
    public String taskID;
    public String infoHash;

    public HashMapEntity(String taskID, String infoHash) {
        this.taskID = taskID;
        this.infoHash = infoHash;
    }
}
