/*
 * Reads a whole HTTP response body in one go and parses it as a JSON object. Every failure becomes
 * null, which the caller must check.
 */
package com.bellarel.savagelove_jasonderulojawsh685;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * Fetches JSON from the SoundCloud API. The system property soundcloud.api, where set, replaces
 * the API's address in every URL.
 */
public class SoundcloudAPI {
    private static final String API = "https://api-v2.soundcloud.com";

    /**
     * The JSON object that a GET of url answers, or null when the request or the parsing fails.
     */
    public JSONObject getWebpageObject(String url){
        // Only the exact prefix is swapped: .../tracks/1/related keeps its path and gets the new
        // base. A URL that does not start with API is fetched unchanged.
        try (InputStream in = new URL(url.replace(API, System.getProperty("soundcloud.api", API))).openStream()) {
            // The start-of-input delimiter makes next() return the whole body as one token. An
            // empty body throws, so it also gives null.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
