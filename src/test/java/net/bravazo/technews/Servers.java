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

    private static boolean open(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
