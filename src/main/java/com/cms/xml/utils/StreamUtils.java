package com.cms.xml.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Helper class that handles streams.
 */
public class StreamUtils {

    /**
     * Process an input stream and return the string in it
     *
     * @param is the input stream
     * @return string output of the input stream
     */
    public static String readStreamToString(final InputStream is) {
        // setup a reader for the input stream.
        final BufferedReader r = new BufferedReader(new InputStreamReader(is));

        final StringBuilder total = new StringBuilder();
        String line;
        try {
            // Every line, the last one included, gets a trailing "\n", so original line endings
            // are lost. An IOException returns whatever was read so far. The stream is decoded
            // with the platform default charset.
            while ((line = r.readLine()) != null) {
                total.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally { // make sure the input stream is always closed
            try {
                is.close();
            } catch (Exception ignored) {
            }
        }
        return total.toString();
    }
}
