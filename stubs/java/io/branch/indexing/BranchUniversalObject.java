package io.branch.indexing;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import io.branch.referral.Branch;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;

/**
 * Stand-in for Branch's universal object (its link server cannot be reached here): the "short"
 * link is made locally, with the link properties and the metadata as query parameters on
 * {@link Branch#LINK_BASE}, so that {@link Branch#initSession} can read them back from the link.
 */
public class BranchUniversalObject {
    private String canonicalIdentifier;
    private ContentMetadata contentMetadata = new ContentMetadata();

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        this.canonicalIdentifier = canonicalIdentifier;
        return this;
    }

    public BranchUniversalObject setContentMetadata(ContentMetadata contentMetadata) {
        this.contentMetadata = contentMetadata;
        return this;
    }

    /** Calls back on the main thread with the link. */
    public void generateShortUrl(Context context, LinkProperties linkProperties,
                                 final Branch.BranchLinkCreateListener callback) {
        Uri.Builder link = Uri.parse(Branch.LINK_BASE).buildUpon();
        appendIfSet(link, "~channel", linkProperties.getChannel());
        appendIfSet(link, "~feature", linkProperties.getFeature());
        appendIfSet(link, "~alias", linkProperties.getAlias());
        appendIfSet(link, "$canonical_identifier", canonicalIdentifier);
        for (Map.Entry<String, String> entry : contentMetadata.getCustomMetadata().entrySet()) {
            appendIfSet(link, entry.getKey(), entry.getValue());
        }
        final String url = link.build().toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onLinkCreate(url, null);
            }
        });
    }

    private static void appendIfSet(Uri.Builder link, String name, String value) {
        if (value != null) {
            link.appendQueryParameter(name, value);
        }
    }
}
