/*
 * Singleton that drives one scale over a serial port. Command methods write strings through a
 * WeightScaleConnector. Each callback setter stores its callback in a static field of
 * WeightScaleHandler, which receives the characters read by the listener. connect must run before
 * any command, because write uses the connector that connect creates.
 */
package com.alrito.erp.weightscale.utils;

import com.alrito.common.utilities.Callback;
import com.alrito.common.utilities.NaMaLogger;
import com.alrito.common.utilities.ObjectChecker;

import java.util.function.BiConsumer;

public class ScaleAPIImpl implements ScaleAPI {

	private WeightScaleConnector weightScaleConnector;
	private static ScaleAPI scale = new ScaleAPIImpl(); // eager initialization

	public static ScaleAPI getInstance() {
		return scale;
	}

	private ScaleAPIImpl() {

	}

	@Override
	public void connect() {
		// A fresh connector is made on every connect, so reconnect replaces the one that
		// disconnect closed.
		weightScaleConnector = new WeightScaleConnector();
		weightScaleConnector.open(fetchPortNumber());
		write(WeightScaleHandler.SCALE_RESET_CMD);
		write(WeightScaleHandler.SCALE_RESET_CMD);
		write("B00");
		// zero sends cancel before its own command, so any running measurement is stopped before
		// zeroing.
		zero();
		serialNumber();
		listening();
	}

	@Override
	public void powerOn() {
		write(WeightScaleHandler.SCALE_POWER_ON_CMD);
	}

	@Override
	public void serialNumber() {
		write("I4");
	}

	@Override
	public void setSerialNumberCallback(Callback cb) {
		WeightScaleHandler.serialNumberCallBack = cb;
	}

	private void write(String c) {
		weightScaleConnector.write(c);
	}

	// Listen on the port
	private void listening() {
		weightScaleConnector.listening();
	}

	private static String fetchPortNumber() {
		// Falls back to COM1 when the configured port number is empty.
		return ObjectChecker.getFirstNotEmptyObj(WeightScaleUtils.fetchPortNumber(), "COM1");
	}

	@Override
	public void measure() {
		write(WeightScaleHandler.SCALE_CONTINUOUSMEASURE_CMD);
	}

	@Override
	public void cancel() {
		write("S");
	}

	@Override
	public void setMeasureCallback(BiConsumer<Float, String> weightScaleMeasurementCB) {
		WeightScaleHandler.weightScaleMeasurementCB = weightScaleMeasurementCB;
	}

	@Override
	public void tare() {
		write(WeightScaleHandler.SCALE_TARE_CMD);
	}

	@Override
	public void setTareCallback(Callback weightScaleTareCB) {
		WeightScaleHandler.weightScaleTareCB = weightScaleTareCB;
	}

	@Override
	public void zero() {
		cancel();
		write(WeightScaleHandler.SCALE_ZERO_CMD);
	}

	@Override
	public void setZeroCallback(Callback weightScaleZeroCB) {
		WeightScaleHandler.weightScaleZeroCB = weightScaleZeroCB;
	}

	@Override
	public void disconnect() {
		// Cancel is sent before the port is closed. A port that can no longer be written (the scale
		// was unplugged) is closed all the same, so reconnect can open it again.
		try {
			cancel();
		} catch (RuntimeException e) {
			NaMaLogger.error(e);
		}
		// Before the first connect the connector is null. cancel then throws a
		// NullPointerException, which the catch above logs, and nothing is closed.
		if (weightScaleConnector != null) {
			weightScaleConnector.close();;
		}
	}

	@Override
	public void reconnect() {
		// The old port is closed before connect opens a new connector on the configured name.
		disconnect();
		connect();
	}

}
