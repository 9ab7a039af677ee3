// Starts this machine's stand-ins for the outside servers the program calls: the vendor's licence
// portal (/portal, always refuses) and the ZPL render web service (/zpl).
package standin;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

public class StandInServers {

    /** args[0]: the port on 127.0.0.1 (8091 when not given). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/portal", new PortalHandler());
        server.createContext("/zpl", new ZplRenderHandler());
        server.start();
        System.out.println("Stand-in servers on http://127.0.0.1:" + port + "/portal and /zpl");
    }
}
