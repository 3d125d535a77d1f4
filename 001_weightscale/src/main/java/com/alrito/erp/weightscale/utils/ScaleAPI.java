/*
 * Contract for driving a weight scale. Commands such as connect, measure, tare and zero are sent
 * one way, and their results come back through the callbacks registered by the set methods.
 */
package com.alrito.erp.weightscale.utils;

import com.alrito.common.utilities.Callback;

import java.util.function.BiConsumer;

public interface ScaleAPI {

	public void connect();

	public void powerOn();

	public void serialNumber();

	public void setSerialNumberCallback(Callback<Integer> cb);

	public void measure();

	public void cancel();

	public void setMeasureCallback(BiConsumer<Float, String> biConsumer);

	public void tare();

	public void setTareCallback(Callback cb);

	public void zero();

	public void setZeroCallback(Callback cb);

	public void disconnect();

	public void reconnect();

}
