// Stand-in for the maker's printing.common library (not served): NamaPDFPrintUtil. The real class
// prints reports silently, as PDF, on a named printer. This one fetches the same report from the GUI
// server and puts it into a folder named after the printer, so each print can be seen without one.
package com.alrito.printingcommon.utils;

import com.alrito.common.Pair;
import com.alrito.common.utilities.ObjectChecker;

import java.awt.print.PrinterException;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * Prints reports (stickers) kept on the GUI server by their temporary print id. For each (print id,
 * printer name) it GETs {@code <url>sticker?id=<id>&<params>} and writes the answer to
 * {@code <printer folder>/<id>.pdf} (a PDF answer) or {@code <id>.txt} (anything else). The printer
 * folders are under the system property {@value #PRINTER_DIR_PROPERTY}, else under "printers" in the
 * working directory. A report that cannot be had (no URL, no printer name, no answer, a bad status)
 * is reported in the error list and the others are still printed.
 */
public final class NamaPDFPrintUtil {

	/**
	 * The sticker's path and first query parameter, relative to the GUI server URL.
	 */
	public static final String STICKER_QUERY = "sticker?id=";
	public static final String PRINTER_DIR_PROPERTY = "nama.printer.dir";

	private static final NamaPDFPrintUtil INSTANCE = new NamaPDFPrintUtil();

	private final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10))
			.followRedirects(HttpClient.Redirect.NORMAL).build();

	private NamaPDFPrintUtil() {
	}

	public static NamaPDFPrintUtil instance() {
		return INSTANCE;
	}

	/**
	 * Prints each (X = temporary print id, Y = printer name) with the report fetched from
	 * body.get("url"), passing params as query parameters. Messages of reports that could not be
	 * fetched are added to errors (thrown as a PrinterException when errors is null).
	 *
	 * @throws IOException      when a fetched report cannot be written for its printer
	 * @throws PrinterException when a printer's folder name is taken by something that is not a folder
	 */
	public void printReports(Map<String, Object> body, Map<String, String> params,
			List<Pair<String, String>> idsWithPrinter, List<String> errors) throws IOException, PrinterException {
		if (idsWithPrinter == null)
			return;
		Object url = body == null ? null : body.get("url");
		for (Pair<String, String> item : idsWithPrinter) {
			if (item == null)
				continue;
			String error = printOne(url, params, item.getX(), item.getY());
			if (error == null)
				continue;
			if (errors == null)
				throw new PrinterException(error);
			errors.add(error);
		}
	}

	/**
	 * Fetches and prints one report; returns the error message, or null when it was printed.
	 */
	private String printOne(Object url, Map<String, String> params, String id, String printer)
			throws IOException, PrinterException {
		if (ObjectChecker.isEmptyOrNull(id))
			return "No print id for the sticker";
		if (ObjectChecker.isEmptyOrNull(url))
			return "No server URL to fetch sticker " + id + " from";
		if (ObjectChecker.isEmptyOrNull(printer))
			return "No printer name for sticker " + id;
		HttpResponse<byte[]> response;
		try {
			HttpRequest request = HttpRequest.newBuilder(stickerUri(url.toString(), id, params))
					.timeout(Duration.ofSeconds(30)).GET().build();
			response = client.send(request, HttpResponse.BodyHandlers.ofByteArray());
		} catch (IllegalArgumentException e) {
			return "Bad server URL " + url + " for sticker " + id + ": " + e.getMessage();
		} catch (IOException e) {
			return "Could not fetch sticker " + id + " from " + url + ": "
					+ (e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return "Fetching sticker " + id + " was interrupted";
		}
		if (response.statusCode() / 100 != 2)
			return "Fetching sticker " + id + " failed with HTTP status " + response.statusCode();
		String contentType = response.headers().firstValue("Content-Type").orElse("").toLowerCase();
		write(printer, fileName(id) + (contentType.contains("pdf") ? ".pdf" : ".txt"), response.body());
		return null;
	}

	private static URI stickerUri(String url, String id, Map<String, String> params) {
		StringBuilder uri = new StringBuilder(url.trim());
		if (uri.charAt(uri.length() - 1) != '/')
			uri.append('/');
		uri.append(STICKER_QUERY).append(encode(id));
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				uri.append('&').append(encode(param.getKey())).append('=').append(encode(param.getValue()));
			}
		}
		return URI.create(uri.toString());
	}

	/**
	 * "Prints" on the named printer: the file goes into the printer's folder, written whole before it
	 * appears under its name.
	 */
	private static void write(String printer, String name, byte[] content) throws IOException, PrinterException {
		Path folder = printersFolder().resolve(fileName(printer));
		if (Files.exists(folder) && !Files.isDirectory(folder))
			throw new PrinterException("Printer " + printer + " is not available: " + folder + " is not a folder");
		Files.createDirectories(folder);
		Path part = Files.createTempFile(folder, name, ".part");
		try {
			Files.write(part, content);
			Files.move(part, folder.resolve(name), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			Files.deleteIfExists(part);
		}
	}

	private static Path printersFolder() {
		String dir = System.getProperty(PRINTER_DIR_PROPERTY);
		return ObjectChecker.isEmptyOrNull(dir) ? Paths.get("printers") : Paths.get(dir);
	}

	/**
	 * The name made safe as one file name: path separators and characters that file systems reject
	 * become '_'.
	 */
	private static String fileName(String name) {
		String safe = name.trim().replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_");
		return safe.equals(".") || safe.equals("..") ? "_" : safe;
	}

	private static String encode(String value) {
		return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
	}
}
