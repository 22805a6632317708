package io.branch.referral.util;

import java.util.HashMap;

/** Stand-in for Branch's content metadata (link server not reachable here): the custom pairs a link carries. */
public class ContentMetadata {
    private final HashMap<String, String> customMetadata = new HashMap<>();

    public ContentMetadata addCustomMetadata(String key, String value) {
        customMetadata.put(key, value);
        return this;
    }

    public HashMap<String, String> getCustomMetadata() {
        return customMetadata;
    }
}
