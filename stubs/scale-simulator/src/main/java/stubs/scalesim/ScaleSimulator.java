// Stand-in for the serial weight scale: answers the weight scale program's commands on one end of a
// pty pair (made by socat) with the reply lines the program parses. Its load is typed by the person
// running it, as one puts goods on a real scale.
package stubs.scalesim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Commands read (each ended by CR LF): {@code @} and {@code I4} answer the serial number,
 * {@code SIRU} streams the weight every 200 ms ({@code S D} for a second after the load changed,
 * then {@code S S}), {@code S} stops the stream and answers one stable weight, {@code T} tares,
 * {@code Z} zeroes, {@code PWR 1} answers {@code PWR A}; others ({@code B00}) get no answer.
 * The weight sent is the load less the zero point and the tare, in kg or g.
 * <p>
 * Typed lines: a number sets the load in kg; {@code g} or {@code kg} sets the unit;
 * {@code err <reply>} sends that reply line once (e.g. {@code err S +}, {@code err T -}, {@code err EL});
 * {@code serial <digits>} sets the serial number; {@code off} ignores every command, {@code on} ends that.
 */
public class ScaleSimulator {

	private static final long MOVING_MILLIS = 1000;

	private final InputStream fromProgram;
	private final OutputStream toProgram;
	private final ScheduledExecutorService stream = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "scale-stream");
		thread.setDaemon(true);
		return thread;
	});

	private double load;
	private double zeroPoint;
	private double tare;
	private long loadChangedAt;
	private boolean grams;
	private boolean off;
	private boolean streaming;
	private String serial = "0123456";

	public ScaleSimulator(InputStream fromProgram, OutputStream toProgram) {
		this.fromProgram = fromProgram;
		this.toProgram = toProgram;
		stream.scheduleAtFixedRate(this::streamWeight, 200, 200, TimeUnit.MILLISECONDS);
	}

	/**
	 * Reads and answers the program's commands until its side closes.
	 */
	public void serve() throws IOException {
		StringBuilder command = new StringBuilder();
		int c;
		while ((c = fromProgram.read()) != -1) {
			if (c == '\n') {
				answer(command.toString().trim());
				command.setLength(0);
			} else if (c != '\r') {
				command.append((char) c);
			}
		}
	}

	private synchronized void answer(String command) {
		System.out.println("< " + command);
		if (off)
			return;
		switch (command) {
		case "@", "I4" -> send("I4 A \"" + serial + "\"");
		case "SIRU" -> streaming = true;
		case "S" -> {
			streaming = false;
			send(weightLine("S S", net()));
		}
		case "T" -> {
			tare = load - zeroPoint;
			send(weightLine("T S", tare));
		}
		case "Z" -> {
			zeroPoint = load;
			tare = 0;
			send("Z A");
		}
		case "PWR 1" -> send("PWR A");
		default -> {
			// B00 and anything else: no answer
		}
		}
	}

	/**
	 * Handles one line typed by the person running the simulator.
	 */
	public synchronized void type(String line) {
		String typed = line.trim();
		if (typed.equals("g") || typed.equals("kg")) {
			grams = typed.equals("g");
		} else if (typed.startsWith("err ")) {
			send(typed.substring(4));
		} else if (typed.startsWith("serial ")) {
			serial = typed.substring(7).trim();
		} else if (typed.equals("off") || typed.equals("on")) {
			off = typed.equals("off");
		} else {
			try {
				load = Double.parseDouble(typed);
				loadChangedAt = System.currentTimeMillis();
			} catch (NumberFormatException e) {
				System.out.println("type a load in kg, g, kg, err <reply>, serial <digits>, off or on");
				return;
			}
		}
		System.out.println(String.format(Locale.ROOT, "load %.3f kg, net %.3f kg, unit %s%s", load, net(),
				grams ? "g" : "kg", off ? ", off" : ""));
	}

	private synchronized void streamWeight() {
		if (!streaming || off)
			return;
		boolean moving = System.currentTimeMillis() - loadChangedAt < MOVING_MILLIS;
		send(weightLine(moving ? "S D" : "S S", net()));
	}

	private double net() {
		return load - zeroPoint - tare;
	}

	private String weightLine(String prefix, double kg) {
		return grams ? String.format(Locale.ROOT, "%s %10.0f g", prefix, kg * 1000)
				: String.format(Locale.ROOT, "%s %10.3f kg", prefix, kg);
	}

	private void send(String reply) {
		try {
			toProgram.write((reply + "\r\n").getBytes(StandardCharsets.US_ASCII));
			toProgram.flush();
		} catch (IOException e) {
			System.out.println("cannot send " + reply + ": " + e.getMessage());
		}
	}

	/**
	 * args[0]: the simulator's end of the pty pair, e.g. /tmp/scale-sim. Typed lines come from stdin.
	 */
	public static void main(String[] args) throws IOException {
		if (args.length != 1) {
			System.out.println("usage: ScaleSimulator <pty path>");
			System.exit(2);
		}
		ScaleSimulator scale = new ScaleSimulator(new FileInputStream(args[0]), new FileOutputStream(args[0]));
		Thread keyboard = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				String line;
				while ((line = in.readLine()) != null)
					scale.type(line);
			} catch (IOException e) {
				System.out.println("stdin closed: " + e.getMessage());
			}
		}, "scale-keyboard");
		keyboard.setDaemon(true);
		keyboard.start();
		System.out.println("Scale on " + args[0] + ": type a load in kg, g, kg, err <reply>, serial <digits>, off or on");
		scale.serve();
	}
}
