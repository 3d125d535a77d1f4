package com.alrito.erp.weightscale.application;

import static com.alrito.erp.weightscale.application.ScaleProgram.log;
import static com.alrito.erp.weightscale.application.ScaleProgram.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrito.erp.weightscale.utils.WeightScaleTranslator;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The program started from a shell, as operators start it, in a folder of its own.
 */
class StartJobsTest {

	@Test
	void aFirstStartWritesTheDefaultsAndReportsAServerItCannotReach() throws Exception {
		Path dir = Files.createTempDirectory("first-start");
		Process program = launch(dir);
		// read gives an empty string while the file does not exist yet, so until keeps polling,
		// for up to 20 seconds, until the defaults have been written.
		until(() -> read(dir.resolve("weight-scale.properties")).contains("loginpassword=CHANGE_ME"));
		String settings = read(dir.resolve("weight-scale.properties"));
		// "namaServerURL=" followed directly by a newline means the written default server URL is
		// empty, which is why the next step expects a connection error.
		assertTrue(settings.contains("namaServerURL=\n") && settings.contains("canReprint=1") && settings.contains("serverTimeoutSeconds=60"));
		// the preloader's error dialog reports the server and waits to be closed
		WeightScaleTranslator.loadTranslations();
		// Translations are loaded in this test JVM first, so that translate here gives the same
		// text that the program writes to its log.
		until(() -> log(dir).contains(WeightScaleTranslator.translate("Can not connect to server")));
		assertTrue(program.isAlive());
		send("SHUTDOWN-SCALE");
		assertTrue(program.waitFor(30, TimeUnit.SECONDS));
	}

	@Test
	void aSecondLaunchShowsTheFirstAndShutdownScaleEndsIt() throws Exception {
		Path dir = Files.createTempDirectory("scale-start");
		ScaleProgram.prepare(null, dir);
		Process first = launch(dir);
		// The serial number in the log shows the first instance is up and has talked to the
		// simulated scale before the second one starts.
		until(() -> log(dir).contains("Serial number is: 123456"));
		Process second = launch(dir);
		assertTrue(second.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, second.exitValue());
		until(() -> log(dir).contains("Showing POS From Different Run"));
		assertTrue(first.isAlive());
		send("SHUTDOWN-SCALE");
		assertTrue(first.waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, first.exitValue());
	}

	/**
	 * Uses this JVM's own java binary and class path, with ScaleProgram as the main class. Its
	 * working folder is dir, where the program's settings and log live, and its combined output
	 * goes to out.txt.
	 */
	private static Process launch(Path dir) throws Exception {
		return new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), ScaleProgram.class.getName()).directory(dir.toFile())
				.redirectErrorStream(true).redirectOutput(new File(dir.toFile(), "out.txt")).start();
	}

	private static void send(String command) throws Exception {
		// Each command opens a new connection, writes one newline-terminated line in the platform
		// charset and closes the socket.
		try (Socket socket = new Socket(InetAddress.getLocalHost(), 9998); OutputStream out = socket.getOutputStream()) {
			out.write((command + "\n").getBytes());
		}
	}

	private static String read(Path file) {
		try {
			return Files.readString(file);
		} catch (Exception notYet) {
			return "";
		}
	}
}
