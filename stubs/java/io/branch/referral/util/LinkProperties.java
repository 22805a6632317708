package io.branch.referral.util;

/** Stand-in for Branch's link properties (link server not reachable here): how a link is tagged. */
public class LinkProperties {
    private String channel;
    private String feature;
    private String alias;

    public LinkProperties setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public LinkProperties setFeature(String feature) {
        this.feature = feature;
        return this;
    }

    public LinkProperties setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public String getFeature() {
        return feature;
    }

    public String getAlias() {
        return alias;
    }
}
