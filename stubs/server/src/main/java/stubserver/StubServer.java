/*
 * Stand-in for the app's own server, which cannot be had: SSO (https 9080), AppService (https 443,
 * every AppService host), the SFTP server the users' files go to, the voice-call service and the
 * downloads. It listens on 127.0.0.1 only and keeps real state (see Store) loaded from data.json.
 * On start it makes its self-signed certificate with keytool and writes target/truststore.p12,
 * which the app's JVM trusts.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.json.JSONObject;

public class StubServer {
	static final String PASSWORD = "changeit";
	static final String[] HOSTS = { "www.service.example", "service.example", "www.app-server.example",
			"www.pay-service.example", "sso.service.example", "localhost" };

	public static void main(String[] args) throws Exception {
		Path home = Path.of(args.length > 0 ? args[0] : ".").toAbsolutePath();
		Path work = Files.createDirectories(home.resolve("target"));
		Store store = new Store(new JSONObject(Files.readString(home.resolve("data.json"))), work.resolve("sftp"),
				home.resolve("../../target/resources.ap_").normalize());
		Api api = new Api(store);

		HttpsConfigurator tls = new HttpsConfigurator(sslContext(work));
		HttpsServer sso = HttpsServer.create(new InetSocketAddress("127.0.0.1", 9080), 0);
		sso.setHttpsConfigurator(tls);
		sso.createContext("/", exchange -> serve(api, exchange));
		sso.start();

		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(tls);
		https.createContext("/", exchange -> serve(api, exchange));
		https.start();

		SshServer sftp = SshServer.setUpDefaultServer();
		sftp.setHost("127.0.0.1");
		sftp.setPort(store.sftpPort);
		sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(work.resolve("hostkey.ser")));
		sftp.setPasswordAuthenticator((username, password, session) -> store.ftpLogin(username, password));
		VirtualFileSystemFactory fileSystem = new VirtualFileSystemFactory(work.resolve("sftp"));
		for (String ftpUser : store.ftpUsers()) {
			fileSystem.setUserHomeDir(ftpUser, Files.createDirectories(store.ftpFolder(ftpUser)));
		}
		sftp.setFileSystemFactory(fileSystem);
		sftp.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		sftp.start();

		Files.writeString(work.resolve("server.ready"), "ready");
		System.out.println("stub server up: https 9080 and 443, sftp " + store.sftpPort);
	}

	static void serve(Api api, HttpExchange exchange) throws IOException {
		try {
			byte[] body = exchange.getRequestBody().readAllBytes();
			Api.Reply reply = api.handle(exchange.getRequestURI().getPath(), new String(body, StandardCharsets.UTF_8),
					exchange.getRequestHeaders().getFirst("sign"));
			exchange.getResponseHeaders().set("Content-Type", reply.contentType);
			exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply.body);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/** A self-signed certificate for every host name, and the trust store that holds it. */
	static SSLContext sslContext(Path work) throws Exception {
		File keyStore = work.resolve("server.p12").toFile();
		File trustStore = work.resolve("truststore.p12").toFile();
		if (!keyStore.exists() || !trustStore.exists()) {
			keyStore.delete();
			trustStore.delete();
			StringBuilder san = new StringBuilder("SAN=");
			for (String host : HOSTS) {
				san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
			}
			keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=www.service.example", "-ext", san.toString(), "-keystore", keyStore.getPath(),
					"-storetype", "PKCS12", "-storepass", PASSWORD);
			File cert = work.resolve("server.crt").toFile();
			keytool("-exportcert", "-alias", "server", "-keystore", keyStore.getPath(), "-storepass", PASSWORD,
					"-rfc", "-file", cert.getPath());
			keytool("-importcert", "-noprompt", "-alias", "server", "-file", cert.getPath(), "-keystore",
					trustStore.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keyStore)) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	static void keytool(String... args) throws Exception {
		String[] command = new String[args.length + 1];
		command[0] = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
		System.arraycopy(args, 0, command, 1, args.length);
		Process process = new ProcessBuilder(command).inheritIO().start();
		if (process.waitFor() != 0) {
			throw new IllegalStateException("keytool failed: " + String.join(" ", args));
		}
	}
}
