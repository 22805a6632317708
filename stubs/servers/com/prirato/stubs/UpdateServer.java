// Stand-in for the file server of the update check (util/BetaCheckForLatest and
// util/PriratoCheckForUpdate): any path ending in ".properties" is the version file with
// VERSION_CODE, any other path the package to install.
package com.prirato.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateServer extends StubServer {

    /** The version code the server offers after a reset: one above the app's (1054). */
    public static final int LATEST = 1055;

    private int versionCode;
    private final List<String> downloads = new ArrayList<>();

    public UpdateServer() {
        super(0);
        reset();
    }

    @Override
    public synchronized void reset() {
        versionCode = LATEST;
        downloads.clear();
    }

    public synchronized void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /** The paths fetched so far, in order. */
    public synchronized List<String> downloads() {
        return new ArrayList<>(downloads);
    }

    @Override
    protected Reply handle(Request r) throws IOException {
        if (!r.method.equals("GET")) return error(405, "Only GET is served.");
        downloads.add(r.path);
        if (r.path.toLowerCase().endsWith(".properties")) {
            String text = "# latest build\nVERSION_CODE=" + versionCode + "\nVERSION_NAME=1." + versionCode + "\n";
            return new Reply(200, text.getBytes(StandardCharsets.ISO_8859_1), "text/plain");
        }
        return new Reply(200, packageFile(), "application/vnd.android.package-archive");
    }

    /** A small zip named for the offered version (the package is never installed here). */
    private byte[] packageFile() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("VERSION"));
            zip.write(String.valueOf(versionCode).getBytes(StandardCharsets.US_ASCII));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
