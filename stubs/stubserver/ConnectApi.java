// Stand-in for the connect API of the SDK's server, part of StubServer.
package stubserver;

import com.sun.net.httpserver.HttpServer;

class ConnectApi {
    /** Production base URLs (https://host) and bare hosts that StubServer points at itself. */
    static final String[] HOSTS = {};

    static void register(HttpServer server) {
    }
}
