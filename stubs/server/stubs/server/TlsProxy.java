// Replacement for the vendor cloud's HTTPS hosts: the JVM's https proxy, ending TLS with the stub's own certificate.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * The hosts the app reaches with https:// (HOSTS) come here as CONNECT requests (the JVM setting
 * https.proxyHost/https.proxyPort); TLS ends here with a certificate for those names, made once with the
 * JDK's keytool into the trust store the JVM setting javax.net.ssl.trustStore names, and the plain
 * requests go on to the stub server, which routes them on their path (and Host header).
 */
class TlsProxy {
    static final String HOSTS = "manual.example,cn.account.example,global.account.example,api.weixin.qq.com,"
            + "obs.cn-south-1.myhuaweicloud.com,*.obs.cn-south-1.myhuaweicloud.com,"
            + "oss-eu-central-1.aliyuncs.com,*.oss-eu-central-1.aliyuncs.com";
    private static final char[] PASS = "stubserver".toCharArray();

    private final ServerSocket server;
    private final SSLContext tls;
    private final int httpPort;

    private TlsProxy(int httpPort) throws Exception {
        this.httpPort = httpPort;
        File store = keyStore();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS);
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASS));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        Thread t = new Thread(this::accept, "stub-tls");
        t.setDaemon(true);
        t.start();
    }

    static TlsProxy start(int httpPort) throws Exception {
        return new TlsProxy(httpPort);
    }

    /** Points this JVM's https traffic here. */
    void useAsJvmProxy() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getLocalPort()));
    }

    // target/stub-tls.p12 (-Dstubserver.tls=FILE for another place), made when missing
    private static File keyStore() throws Exception {
        File f = new File(System.getProperty("stubserver.tls", "target/stub-tls.p12"));
        if (!f.isFile()) {
            f.getAbsoluteFile().getParentFile().mkdirs();
            StringBuilder san = new StringBuilder("SAN=");
            for (String h : HOSTS.split(",")) {
                san.append(san.length() > 4 ? "," : "").append("dns:").append(h);
            }
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=stub-server", "-ext", san.toString(), "-storetype", "PKCS12",
                    "-keystore", f.getPath(), "-storepass", new String(PASS), "-keypass", new String(PASS))
                    .redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed: " + out);
            }
        }
        return f;
    }

    private void accept() {
        while (true) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> tunnel(s), "stub-tls-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    // "CONNECT host:443 HTTP/1.1" ... blank line -> 200, TLS, then bytes both ways to the stub server
    private void tunnel(Socket s) {
        try {
            InputStream in = s.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    s.close();
                    return;
                }
                head.write(b);
            }
            String line = head.toString(StandardCharsets.ISO_8859_1).split("\r\n")[0];
            if (!line.startsWith("CONNECT ")) {
                s.getOutputStream().write("HTTP/1.1 405 Only CONNECT\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                s.close();
                return;
            }
            // Every CONNECT is accepted and tunnelled to the stub server's port, whatever host and
            // port its request line names. A real proxy would instead connect to that target. The
            // target name is checked only by the client, against the certificate's names taken
            // from HOSTS.
            s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            s.getOutputStream().flush();
            SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, null, s.getPort(), true);
            ssl.setUseClientMode(false);
            ssl.startHandshake();
            Socket plain = new Socket(InetAddress.getLoopbackAddress(), httpPort);
            Thread back = new Thread(() -> pipe(plain, ssl), "stub-tls-back");
            back.setDaemon(true);
            back.start();
            pipe(ssl, plain);
        } catch (IOException e) {
            StubServer.log("https tunnel: " + e);
        }
    }

    private static void pipe(Socket from, Socket to) {
        try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
            byte[] buf = new byte[16384];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // the other side closed
        } finally {
            try {
                from.close();
                to.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
