package com.obrilor.video.entity;

/**
 * One remote command from the DAS command API; cmdID rises with each new command.
 */
public class FSCMD {
    /**
     * Public fields with no constructor, so each starts as 0 or null until filled.
     */
    public int cmdID;
    public String type;
    public String taskid;
    public String url;
}
