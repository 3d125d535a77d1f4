/*
 * Parses the text protocol a weighing scale sends back one character at a time and turns each
 * finished line into callbacks. metosi_read adds characters to a static buffer until a line feed
 * arrives. It then checks the line against every known response prefix, because the checks are
 * separate ifs and not an else chain. Measurement, tare, zero and busy results are queued with
 * Platform.runLater so listeners and error popups run on the JavaFX thread. The serial number
 * callback runs straight on the caller's thread. All parse state is static, so characters from a
 * single stream must be fed in the order they arrive.
 */
package com.alrito.erp.weightscale.utils;

import com.alrito.common.utilities.Callback;
import com.alrito.common.utilities.NaMaLogger;
import com.alrito.common.utilities.ObjectChecker;

import java.util.function.BiConsumer;

import javafx.application.Platform;

public class WeightScaleHandler{


	public static final int SCALE_FINE_E = 0;
	public static final int SCALE_HIGH_E = 1;
	public static final int SCALE_LOW_E = 2;
	public static final int SCALE_INIT_E = 3;
	public static final int SCALE_COM_E = 4;
	public static final int SCALE_TARE_E = 5;
	public static final int SCALE_TARE_LOW_E = 6;
	public static final int SCALE_TARE_HIGH_E = 7;
	public static final int SCALE_ZERO_E = 8;
	public static final int SCALE_ZERO_LOW_E = 9;
	public static final int SCALE_ZERO_HIGH_E = 10;

	public static final String SCALE_TARE_CMD = "T";
	public static final String SCALE_MEASURE_CMD = "S";
	public static final String SCALE_CONTINUOUSMEASURE_CMD = "SIRU";
	public static final String SCALE_DISPLAY_CMD = "D";
	public static final String SCALE_DISPLAY_WEIGHT_CMD = "DW";
	public static final String SCALE_ZERO_CMD = "Z";
	public static final String SCALE_RESET_CMD = "@";
	public static final String SCALE_POWER_OFF_CMD = "PWR 0";
	public static final String SCALE_POWER_ON_CMD = "PWR 1";

	public static final String SCALE_INIT = "I4";
	public static final String SCALE_POWER_RESPONSE = "PWR A";
	public static final String SCALE_OK = "EL";
	public static final String SCALE_SYNTAX_EROR = "ES";
	public static final String SCALE_DISPLAY_OK = "D A";
	public static final String SCALE_MEASURE_STABLE = "S S";
	public static final String SCALE_MEASURE_UNSTABLE = "S D";
	public static final String SCALE_MEASURE_HIGH = "S +";
	public static final String SCALE_MEASURE_LOW = "S -";
	public static final String SCALE_BUSY = "S I";
	public static final String SCALE_ERROR = "E";
	public static final String SCALE_TARE_OKAY = "T S";
	public static final String SCALE_TARE_HIGH = "T +";
	public static final String SCALE_TARE_LOW = "T -";
	public static final String SCALE_TARE_ERROR = "T I";
	public static final String SCALE_ZERO_OK = "Z A";
	public static final String SCALE_ZERO_HIGH = "Z +";
	public static final String SCALE_ZERO_LOW = "Z -";
	public static final String SCALE_ZERO_ERROR = "Z I";

	private static final char LF = '\n';
	private static final char SPACE = ' ';
	private static final int BUFF_SIZE = 1024;
	/**
	 * Holds the characters of the line being read. It is replaced after each line feed.
	 */
	private static StringBuilder rcv_buff = new StringBuilder();
	private static float measurement = 0;
	private static int decimal_shift = 0;
	/**
	 * Holds the unit characters copied from the most recent measurement line. It is recreated
	 * after each line.
	 */
	private static char[] unit = new char[8];
	private static int serial_number = 0;
	/**
	 * Gets the signed weight and its unit text on the JavaFX thread. It may be null, in which case
	 * a good measurement is dropped.
	 */
	public static BiConsumer<Float, String> weightScaleMeasurementCB;

	// Collects incoming characters and handles each complete line of the scale's response
	public static void metosi_read(char incomingChar) {
		rcv_buff.append(incomingChar);
		if (incomingChar == LF) {
			String currentLine = rcv_buff.toString();
			// Reads the serial number between the first pair of double quotes, one digit at a
			// time. For example, "123" builds up 1, then 12, then 123. Subtracting 0x30, the ASCII
			// code of '0', turns each character into its digit.
			if (currentLine.startsWith(SCALE_INIT)) {
				serial_number = 0;
				int i = 0;
				while (currentLine.charAt(i) != '"')
					i++;
				i++;
				while (currentLine.charAt(i) != '"') {
					serial_number *= 10;
					serial_number += currentLine.charAt(i) - 0x30;
					i++;
				}
				metosi_serialnumber_cb(serial_number);
			}

			if (currentLine.startsWith(SCALE_BUSY)) {
				metosi_scale_busy_cb();
			}

			if (currentLine.startsWith(SCALE_MEASURE_STABLE) || currentLine.startsWith(SCALE_MEASURE_UNSTABLE)) {
				// The stable flag is set before the measurement callback is queued, so the
				// callback can read whether this weight was stable.
				WeightScaleUtils.isStableWeightFlag = ObjectChecker.isTrue(currentLine.startsWith(SCALE_MEASURE_STABLE));
				measurement = 0;
				decimal_shift = 0;
				// Scanning starts right after the three-character status prefix. Both stable and
				// unstable prefixes have that length.
				int i = SCALE_MEASURE_STABLE.length();

				while (currentLine.charAt(i) == SPACE)
					i++;
				// Builds the number as a whole integer, skipping a sign or decimal point and
				// remembering where the point was. For "S S   12.34 kg": the digits give 1234, the
				// point is at index 8 and scanning stops at the space at index 11.
				while (currentLine.charAt(i) != SPACE) {
					if (currentLine.charAt(i) == '.')
						decimal_shift = i;
					if (currentLine.charAt(i) == '-' || currentLine.charAt(i) == '.')
						i++;
					measurement *= 10;
					measurement += (currentLine.charAt(i) - 0x30);
					i++;
				}
				// A '-' anywhere in the line makes the weight negative.
				if (currentLine.contains("-")) {
					measurement *= -1;
				}
				if(ObjectChecker.isNotEmptyOrZero(decimal_shift)) {
					// The number of digits after the point is the stop index minus one minus the
					// point index: 11 - 1 - 8 = 2, so 1234 / 10^2 = 12.34. A zero shift means no
					// point was seen, so the value is left whole.
					decimal_shift = i - 1 - decimal_shift;
					measurement /= Math.pow(10, decimal_shift);
				}
				while (currentLine.charAt(i) == SPACE)
					i++;
				// Copies the unit text after the weight, up to the line feed, into the unit array.
				int j = 0;
				while (currentLine.charAt(i) != LF)
					unit[j++] = currentLine.charAt(i++);
				unit[j + 1] = 0;

				metosi_measurement_cb(SCALE_FINE_E, measurement, unit);
			}

			if (currentLine.startsWith(SCALE_MEASURE_HIGH))
				metosi_measurement_cb(SCALE_HIGH_E, 0, null);
			if (currentLine.startsWith(SCALE_MEASURE_LOW))
				metosi_measurement_cb(SCALE_LOW_E, 0, null);
			// Any line that starts with "E" is reported as a communication error.
			if (currentLine.startsWith(SCALE_ERROR) || ObjectChecker.isEmptyOrNull(currentLine))
				metosi_measurement_cb(SCALE_COM_E, 0, null);

			if (currentLine.startsWith(SCALE_TARE_OKAY))
				metosi_tare_cb(SCALE_FINE_E);
			if (currentLine.startsWith(SCALE_TARE_HIGH))
				metosi_tare_cb(SCALE_TARE_HIGH_E);
			if (currentLine.startsWith(SCALE_TARE_LOW))
				metosi_tare_cb(SCALE_TARE_LOW_E);
			if (currentLine.startsWith(SCALE_TARE_ERROR))
				metosi_tare_cb(SCALE_TARE_E);

			if (currentLine.startsWith(SCALE_ZERO_OK))
				metosi_zero_cb(SCALE_FINE_E);
			if (currentLine.startsWith(SCALE_ZERO_HIGH))
				metosi_zero_cb(SCALE_ZERO_HIGH_E);
			if (currentLine.startsWith(SCALE_ZERO_LOW))
				metosi_zero_cb(SCALE_ZERO_LOW_E);
			if (currentLine.startsWith(SCALE_ZERO_ERROR))
				metosi_zero_cb(SCALE_ZERO_E);
			
			// The raw line is logged, then the buffer and unit array are reset so the next line
			// starts empty. Without this, lines would run together and the prefix checks would
			// fail.
			NaMaLogger.info(rcv_buff.toString());
			rcv_buff = new StringBuilder();
			unit = new char[8];
		}
	}

	private static void metosi_scale_busy_cb() {
		// Shows a busy message on the JavaFX thread.
		Platform.runLater(() -> {
			WeightScaleUtils.showError("Scale reports busy/off");
		});
	}

	/**
	 * Chooses what to run by result code. Only SCALE_FINE_E passes the weight and unit to the
	 * listener. The high, low and communication codes show fixed messages. The choice is then
	 * queued on the JavaFX thread.
	 */
	private static void metosi_measurement_cb(int res, float weight, char[] unit) {
		Runnable runnable = null;
		switch (res) {
		case SCALE_FINE_E:
			runnable = () -> {
				if(weightScaleMeasurementCB != null) {
					weightScaleMeasurementCB.accept(weight, String.valueOf(unit));
				}
			};
			break;
		case SCALE_HIGH_E:
			runnable = () -> WeightScaleUtils.showError("Scale weight is too high");
			break;
		case SCALE_LOW_E:
			runnable = () -> WeightScaleUtils.showError("Please press zero button");
			break;
		case SCALE_COM_E:
			runnable = () -> WeightScaleUtils.showError("Scale communication error");
			break;
		default:
			runnable = () -> {
				WeightScaleUtils.showError("unknown error:\t");
			};
		}
		Platform.runLater(runnable);
	}

	/**
	 * Called with null when a tare succeeds. It defaults to Callback.NULL, so it is called without
	 * a null check.
	 */
	public static Callback<Object> weightScaleTareCB = Callback.NULL;

	private static void metosi_tare_cb(int res) {
		Runnable runnable;
		switch (res) {
		case SCALE_FINE_E:
			runnable = () -> {
				weightScaleTareCB.done(null);
			};
			break;
		case SCALE_TARE_E:
			runnable = () -> {
				WeightScaleUtils.showError("Scale tare error");
			};
			break;
		case SCALE_TARE_LOW_E:
			runnable = () -> {
				WeightScaleUtils.showError("Scale weight is too low to tare");
			};
			break;
		case SCALE_TARE_HIGH_E:
			runnable = () -> {
				WeightScaleUtils.showError("Scale weight is too high to tare");
			};
			break;
		default:
			runnable = () -> {
				WeightScaleUtils.showError("Unknown error:\t");
			};
		}
		Platform.runLater(runnable);
	}
	
	/**
	 * Called with null when a zero succeeds. Like the tare callback, it defaults to Callback.NULL.
	 */
	public static Callback<Object> weightScaleZeroCB = Callback.NULL;
	
	private static void metosi_zero_cb(int res) {
		Runnable runnable;
		switch (res) {
		case SCALE_FINE_E:
			runnable = () -> {
				weightScaleZeroCB.done(null);
			};
			break;
		case SCALE_ZERO_E:
			runnable = () -> {
				WeightScaleUtils.showError("Scale tare error");
			};
			break;
		case SCALE_ZERO_LOW_E:
			runnable = () -> {
				WeightScaleUtils.showError("Please press zero button");
			};
			break;
		case SCALE_ZERO_HIGH_E:
			runnable = () -> {
				WeightScaleUtils.showError("Please press zero button");
			};
			break;
		default:
			runnable = () -> {
				WeightScaleUtils.showError("Unknown error:\t");
			};
		}
		Platform.runLater(runnable);
	}

	/**
	 * Unlike the other callbacks, this one runs at once on whatever thread calls metosi_read, not
	 * through Platform.runLater.
	 */
	public static Callback<Integer> serialNumberCallBack = Callback.NULL;
	
	private static void metosi_serialnumber_cb(int serialNumber) {
		serialNumberCallBack.done(serialNumber);
	}

}
