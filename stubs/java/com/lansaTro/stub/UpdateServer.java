/*
 * Stand-in for the vendor's update server behind Utils.Url_version: serves the files of one folder
 * (info.xml and the APK it names) over HTTP on 127.0.0.1 only. Point Utils.Url_version at
 * http://127.0.0.1:<port>/info.xml. Run: java stubs/java/com/lansaTro/stub/UpdateServer.java <port> <dir>
 * or call UpdateServer.start(port, dir) from a test (port 0 picks a free one) and stop(0) it after.
 */
package com.lansaTro.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {

    public static HttpServer start(int port, File dir) throws IOException {
        final File root = dir.getCanonicalFile();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                File file = new File(root, ex.getRequestURI().getPath()).getCanonicalFile();
                // Only plain files inside the folder are served.
                if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                byte[] body = Files.readAllBytes(file.toPath());
                ex.getResponseHeaders().set("Content-Type", file.getName().endsWith(".xml")
                        ? "text/xml; charset=utf-8" : "application/vnd.android.package-archive");
                ex.sendResponseHeaders(200, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("update server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
