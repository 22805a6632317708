package com.prirato.baseball.playpusher;

public class PlayPusherPayload
{
    // Short field names are the serialized JSON keys.
    private String n;
    private String v;

    public PlayPusherPayload(String pPayloadName, String pPayloadValue)
    {
        this.n = pPayloadName;
        this.v = pPayloadValue;
    }

    /**
     * areEqual calls these on the compared list and expects them to be non-null.
     */
    public String getName() { return n; }
    public String getValue() { return v; }
}
