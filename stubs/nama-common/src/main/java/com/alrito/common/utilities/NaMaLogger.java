// Stand-in for the maker's nama.common library (not served): NaMaLogger.
package com.alrito.common.utilities;

import com.alrito.common.ResultDTO;
import com.alrito.common.exceptions.NaMaServiceExcepption;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Static logging facade: each entry is a timestamped line (plus a stack trace for throwables)
 * appended to the file named by LoggingConfigurator and echoed to System.err. Patterns use
 * MessageFormat placeholders ({0}, {1}, ...).
 */
public class NaMaLogger {

	public static void info(Object message) {
		log("INFO", String.valueOf(message), null);
	}

	public static void info(String pattern, Object... args) {
		log("INFO", format(pattern, args), null);
	}

	public static void error(Object message) {
		log("ERROR", String.valueOf(message), null);
	}

	public static void error(Throwable t) {
		log("ERROR", String.valueOf(t), t);
	}

	public static void error(String message, Throwable t) {
		log("ERROR", message, t);
	}

	public static void error(String pattern, Object... args) {
		log("ERROR", format(pattern, args), null);
	}

	/**
	 * Logs a service error with the messages of its failed result leaves.
	 */
	public static void serviceError(NaMaServiceExcepption e) {
		StringBuilder message = new StringBuilder("Service error: ").append(e.getMessage());
		for (ResultDTO leaf : ResultDTO.findLeafFailureResults(e.getFaultInfo()))
			message.append(" | ").append(leaf.getEnglishMessage()).append(" / ").append(leaf.getArabicMessage());
		log("ERROR", message.toString(), e);
	}

	private static String format(String pattern, Object... args) {
		if (pattern == null || args == null || args.length == 0)
			return String.valueOf(pattern);
		try {
			return MessageFormat.format(pattern, args);
		} catch (IllegalArgumentException e) {
			return pattern + " " + Arrays.toString(args);
		}
	}

	private static synchronized void log(String level, String message, Throwable t) {
		StringBuilder entry = new StringBuilder();
		entry.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date())).append(' ').append(level)
				.append(" [").append(Thread.currentThread().getName()).append("] ").append(message)
				.append(System.lineSeparator());
		if (t != null) {
			StringWriter trace = new StringWriter();
			t.printStackTrace(new PrintWriter(trace));
			entry.append(trace);
		}
		String text = entry.toString();
		System.err.print(text);
		String fileName = LoggingConfigurator.logFileName();
		if (fileName == null || fileName.isEmpty())
			return;
		try (Writer out = new FileWriter(fileName, StandardCharsets.UTF_8, true)) {
			out.write(text);
		} catch (IOException e) {
			System.err.println("Could not write to log file " + fileName + ": " + e.getMessage());
		}
	}
}
