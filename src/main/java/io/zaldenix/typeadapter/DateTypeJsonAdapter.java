package io.zaldenix.typeadapter;

/**
 * The chat's date adapter: the same reading and writing as PlayPusher's. The chat service sends
 * its dates with a zone (a trailing Z).
 */
public class DateTypeJsonAdapter extends com.prirato.baseball.playpusher.DateTypeJsonAdapter {
}
