/*
 * Wraps one jssc serial port for the scale. open creates and opens the port. write sends a command
 * followed by carriage return and line feed. listening registers a received-character listener
 * that feeds each byte read to WeightScaleHandler.metosi_read, and close releases the port. open
 * must run before write or listening, since both throw when the port is null. Serial errors are
 * rethrown as a RuntimeException carrying the translated message.
 */
package com.alrito.erp.weightscale.utils;

import com.alrito.common.utilities.NaMaLogger;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.stage.Modality;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortException;

public class WeightScaleConnector {

	private SerialPort serialPort;

	public WeightScaleConnector() {

	}

	public void open(String portName) {
		try {
			serialPort = new SerialPort(portName);
			NaMaLogger.info("Current Active COMM Port is {0}", serialPort.getPortName());
			serialPort.openPort();
			// 9600 baud, 8 data bits, 1 stop bit, parity 0.
			serialPort.setParams(9600, 8, 1, 0);
		} catch (SerialPortException e) {
			throw new RuntimeException(WeightScaleTranslator.translate(e.getMessage()));
		}
	}

	private static void showAlertWithMsg(String msg) {
		Platform.runLater(() -> {
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setHeaderText("Error");
			alert.initModality(Modality.WINDOW_MODAL);
			alert.setContentText(msg);
			alert.show();
		});
	}

	public void write(String cmd) {
		try {
			if (this.serialPort == null)
				throw new RuntimeException(("Serial port is null"));
			NaMaLogger.info("Writing {0} to {1} ", cmd, serialPort.getPortName());

			// A port that exists but is closed, as after close, raises the connection message.
			if (this.serialPort.isOpened()) {
				serialPort.writeBytes(cmd.getBytes());

				serialPort.writeBytes("\r".getBytes());
				serialPort.writeBytes("\n".getBytes());
			} else {
				throw new RuntimeException(("Please check the connection"));
			}
		} catch (Exception e) {
			// Every failure, including the two thrown above, is rewrapped with its translated
			// message, so callers see a single RuntimeException.
			throw new RuntimeException(WeightScaleTranslator.translate(e.getMessage()));
		}
	}

	public void listening() {
		if (serialPort == null)
			throw new RuntimeException(("Serial port is null"));
		NaMaLogger.info("Reading from {0}", serialPort.getPortName());
		try {
			// Only received-character events are requested, which is the event type the listener
			// checks for.
			serialPort.setEventsMask(SerialPort.MASK_RXCHAR);
		} catch (SerialPortException e) {
			throw new RuntimeException(WeightScaleTranslator.translate(e.getMessage()));
		}
		try {
			serialPort.addEventListener((SerialPortEvent event) -> {
				if (event.isRXCHAR()) {
					try {
						// Obtaining the length of data in the input buffer, then reading that many bytes
						int eventValue = event.getEventValue();
						NaMaLogger.info(eventValue);
						byte[] buffer = serialPort.readBytes(eventValue);
						// Each byte is cast straight to a char and handed over one at a time, in
						// the order it arrived.
						for (int i = 0; i < buffer.length && i < eventValue; i++) {
							WeightScaleHandler.metosi_read((char) buffer[i]);
						}
					} catch (SerialPortException ex) {
						throw new RuntimeException(WeightScaleTranslator.translate(ex.getMessage()));
					}
				}
			});
		} catch (SerialPortException e) {
			// Without the listener no reading arrives, so connect fails as it does for the events mask.
			NaMaLogger.error(e);
			throw new RuntimeException(WeightScaleTranslator.translate(e.getMessage()));
		}
	}

	/**
	 * Errors on close are logged, not thrown, so disconnect continues past a failed close.
	 */
	public void close() {
		try {
			if (serialPort != null) {
				serialPort.closePort();
			}
		} catch (Exception e) {
			NaMaLogger.error(e);
		}
	}
}
