// Stand-in for the Active Directory / LDAP server the program connects to: unboundid's InMemoryDirectoryServer
// on loopback, loaded from the LDIF resource /ldap/directory.ldif (users and nested groups below dc=scan,dc=test).
// Run: java -cp <stubs jar>:<unboundid jar> stubs.ldap.DirectoryHost [port]   (port 0 or none: any free port)
package stubs.ldap;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldif.LDIFReader;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;

public final class DirectoryHost {

    public static final String BASE_DN = "dc=scan,dc=test";
    public static final String BIND_DN = "uid=scanner,ou=Service,dc=scan,dc=test";
    public static final String BIND_PASSWORD = "scanner-secret";

    private DirectoryHost() {
    }

    /**
     * Starts the directory on the loopback address.
     *
     * @param port the port, 0 for any free port (see getListenPort()).
     */
    public static InMemoryDirectoryServer start(int port) throws LDAPException, IOException {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("loopback",
                InetAddress.getLoopbackAddress(), port, null));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        try (InputStream ldif = DirectoryHost.class.getResourceAsStream("/ldap/directory.ldif")) {
            if (ldif == null) {
                throw new IOException("The resource /ldap/directory.ldif is missing");
            }
            server.importFromLDIF(true, new LDIFReader(ldif));
        }
        server.startListening();
        return server;
    }

    public static void main(String[] args) throws Exception {
        InMemoryDirectoryServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Directory " + BASE_DN + " listens on " + InetAddress.getLoopbackAddress().getHostAddress()
                + ":" + server.getListenPort() + " (bind " + BIND_DN + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.shutDown(true)));
        Thread.currentThread().join();
    }
}
