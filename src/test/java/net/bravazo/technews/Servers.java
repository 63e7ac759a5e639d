package net.bravazo.technews;

import java.io.File;
import java.net.Socket;

/** Starts the content server stand-in (stubs/content-server) and the Parse server once, when not running yet. */
class Servers {
    static synchronized void content() throws Exception {
        // Retrofit hands its callbacks to the main thread, as on a phone, only on Android's VM.
        System.setProperty("java.vm.name", "Dalvik");
        if (open(2368)) return;
        new ProcessBuilder("node", "stubs/content-server/server.js").directory(new File("."))
                .redirectErrorStream(true).redirectOutput(new File("target/content-server.log")).start();
        for (int i = 0; i < 100 && !open(2368); i++) Thread.sleep(100);
    }

    static synchronized void parse() throws Exception {
        if (!open(1337)) new ProcessBuilder("bash", "servers/parse/start.sh").inheritIO().start().waitFor();
    }

    /** A REST call to the Parse server with the master key; returns the response body. */
    static String parseRest(String method, String path, String json) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:1337/parse" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "techie");
        c.setRequestProperty("X-Parse-Master-Key", "techie-master-key");
        c.setRequestProperty("Content-Type", "application/json");
        if (json != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(json.getBytes("UTF-8"));
        }
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    private static boolean open(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
