package git.hub.font;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.server.StubServer;

/**
 * Lays the servers' files in a temp folder and serves them with the stand-in server:
 * http://updates.example/root/u.json naming the catalogue's upTime and data.zip (the catalogue
 * JSON), and for each font of the catalogue its preview (purl) and its download package (url, a
 * zip archive) under http://cdn.fonts.example/abucket, made from the machine's DejaVuSans.
 */
public class TestServer {
	/**
	 * Relative path, resolved against the working directory of the test run.
	 */
	public static final File SAMPLE = new File("stubs/sample/catalogue.json");
	/**
	 * Read from the machine's font folder; tests that serve fonts fail when it is not installed.
	 */
	public static final File FONT = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");

	private final File mRoot;
	private final StubServer mServer;

	private TestServer(File root) throws IOException {
		mRoot = root;
		// The server answers from files under root, laid out as host folder then path.
		mServer = StubServer.start(root);
	}

	/**
	 * Starts a server on the given catalogue JSON, or on stubs/sample/catalogue.json when null.
	 */
	public static TestServer start(String catalogueJson) throws Exception {
		// Each server gets a fresh temp folder, so files from one test never reach another.
		TestServer server = new TestServer(Files.createTempDirectory("server").toFile());
		server.publish(catalogueJson);
		return server;
	}

	/**
	 * Replaces u.json and data.zip with the given catalogue (the sample when null) and lays its
	 * fonts' files.
	 */
	public void publish(String catalogueJson) throws Exception {
		if (catalogueJson == null) {
			catalogueJson = new String(Files.readAllBytes(SAMPLE.toPath()), StandardCharsets.UTF_8);
		}
		JSONObject catalogue = new JSONObject(catalogueJson);
		File root = new File(mRoot, "updates.example/root");
		root.mkdirs();
		// u.json is an array of one entry: "u" the catalogue's upTime and "a" the address of
		// data.zip.
		JSONArray u = new JSONArray().put(new JSONObject().put("u", catalogue.getLong("upTime"))
				.put("a", "http://updates.example/root/data.zip"));
		Files.write(new File(root, "u.json").toPath(), u.toString().getBytes(StandardCharsets.UTF_8));
		// data.zip holds one entry, data.json, with the catalogue text exactly as given.
		zip(new File(root, "data.zip"), "data.json", catalogueJson.getBytes(StandardCharsets.UTF_8));

		byte[] font = Files.readAllBytes(FONT.toPath());
		JSONArray infos = catalogue.getJSONArray("infos");
		for (int i = 0; i < infos.length(); i++) {
			JSONObject info = infos.getJSONObject(i);
			// Previews are the raw TTF, while packages are zips of it.
			File preview = cdnFile(info.getString("purl"));
			preview.getParentFile().mkdirs();
			Files.write(preview.toPath(), font);
			String url = info.getString("url");
			File zip = cdnFile(url);
			zip.getParentFile().mkdirs();
			// The entry is named from the url's last segment with .apk turned to .ttf, e.g.
			// "/font/lotus_song.apk" gives "lotus_song.ttf".
			String name = url.substring(url.lastIndexOf('/') + 1).replace(".apk", ".ttf");
			zip(zip, name, font);
		}
	}

	/**
	 * The file answering Cons.getCurrentUrl() + path.
	 */
	public File cdnFile(String path) {
		return new File(mRoot, "cdn.fonts.example/abucket" + path);
	}

	public File root() {
		return mRoot;
	}

	public void stop() {
		mServer.stop();
	}

	private static void zip(File file, String entry, byte[] data) throws IOException {
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file));
		// The finally closes the stream even when writing the entry fails.
		try {
			zos.putNextEntry(new ZipEntry(entry));
			zos.write(data);
			zos.closeEntry();
		} finally {
			zos.close();
		}
	}
}
