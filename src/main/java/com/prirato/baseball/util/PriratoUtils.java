package com.prirato.baseball.util;

import com.prirato.baseball.app.PriratoApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PriratoUtils {

    /**
     * Reads the whole stream as UTF-8 text and closes it. Returns an empty string if reading
     * fails.
     */
    public static String readTextFile(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            inputStream.close();
            return outputStream.toString("UTF-8");
        } catch (IOException e) {
            PriratoApplication.logThrowable(e);
            return "";
        }
    }
}
