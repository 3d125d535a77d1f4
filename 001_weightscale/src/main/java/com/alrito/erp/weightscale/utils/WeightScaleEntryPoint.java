/*
 * JavaFX entry point for the weight scale client. A server socket bound to a fixed local port
 * guards against a second instance. A second launch sends SHOW-SCALE to the running instance and
 * exits. The first instance keeps a daemon listener that brings its stage forward on SHOW-SCALE or
 * shuts down on SHUTDOWN-SCALE. init loads settings, logging, server timeouts and translations.
 * start then builds the login screen and an inactivity timer that logs the user out. terminate
 * stops the outbox worker, closes the outbox, disconnects the scale and closes the socket before
 * exiting.
 */
package com.alrito.erp.weightscale.utils;

import com.alrito.common.utilities.LoggingConfigurator;
import com.alrito.common.utilities.NaMaLogger;
import com.alrito.common.utilities.ObjectChecker;
import com.alrito.erp.guiserver.ServiceLoginProvider;
import com.alrito.erp.guiserver.ServiceUtility;
import com.alrito.erp.weightscale.application.WeightScaleLoginScreen;
import com.alrito.erp.weightscale.application.WeightScaleMainScreen;
import com.alrito.erp.weightscale.outbox.WeightScaleOutbox;
import com.alrito.erp.weightscale.outbox.WeightScaleOutboxWorker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import javafx.animation.PauseTransition;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.application.Preloader;
import javafx.geometry.NodeOrientation;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.input.InputEvent;
import javafx.stage.Stage;

public class WeightScaleEntryPoint extends Application {

	private static ServerSocket socket;
	/**
	 * Every instance on the machine uses this same port; holding the bind is what marks the
	 * running instance.
	 */
	private static final int PORT = 9998;

	@Override
	public void init() throws Exception {
		if (isSystemRunning()) {
			alertAndExit();
			return;
		}
		// Reached only by the instance that bound the port, so socket is set here.
		initiateShutdownSocketListener();
		WeightScaleGeneralSettings.createSettingsFileIfNotFound();
		WeightScaleGeneralSettings.load();
		ServiceLoginProvider.setServerURL(WeightScaleGeneralSettings.getServerURL());

		LoggingConfigurator.setALRITO_LOGFileName("weightscale.log");
		LoggingConfigurator.configureUsingCode(false);
		NaMaLogger.info("Weight scale " + WeightScaleUtils.calcAppVersion() + " is running on " + WeightScaleUtils.describeJavaRuntime());
		applyServerTimeouts();

		// Uncaught exceptions on any thread are logged and reported to the preloader as an error
		// notification.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			NaMaLogger.error(e);
			notifyPreloader(new Preloader.ErrorNotification("initMethod", "", e));
		});

		WeightScaleTranslator.loadTranslations();
		WeightScaleUtils.setup();
	}

	private void applyServerTimeouts() {
		Integer connectionTimeout = WeightScaleGeneralSettings.getConnectionTimeout();
		// A null or zero connection timeout leaves the service client's default in place.
		if (ObjectChecker.isNotEmptyOrZero(connectionTimeout)) {
			ServiceUtility.setConnectionTimeout(connectionTimeout);
			NaMaLogger.info("Weight scale gives up on reaching the server after " + connectionTimeout + "ms");
		}
		Integer receiveTimeout = WeightScaleGeneralSettings.getReceiveTimeout();
		// A configured receive timeout in ms is used as is. Otherwise the server timeout in
		// seconds is converted, so 30 seconds gives 30000 ms. The 1000L keeps the product a long.
		long silence = ObjectChecker.isNotEmptyOrZero(receiveTimeout) ? receiveTimeout : WeightScaleGeneralSettings.getServerTimeoutSeconds() * 1000L;
		ServiceUtility.setReceiveTimeout(silence);
		NaMaLogger.info("Weight scale gives up on a server call that stays silent for " + silence + "ms");
	}

	private boolean isSystemRunning() {
		try {
			// A BindException means another instance already holds the port. Any other I/O error
			// ends the process with status 2.
			socket = new ServerSocket(PORT, 0, InetAddress.getLocalHost());
			return false;
		} catch (java.net.BindException e) {
			return true;
		} catch (IOException e) {
			System.err.println("Unexpected error.");
			e.printStackTrace();
			System.exit(2);
		}
		return true;
	}

	private void alertAndExit() throws Exception {
		boolean errors = false;
		try {
			// If the running instance cannot be reached, init fails with an exception instead of
			// exiting.
			Socket clientSocket = new Socket(InetAddress.getLocalHost(), PORT);
			OutputStream out = clientSocket.getOutputStream();
			out.write("SHOW-SCALE\n".getBytes());
			out.close();
			clientSocket.close();
		} catch (java.net.ConnectException e) {
			NaMaLogger.error("No running instance of POS was found.", e);
			errors = true;
		} catch (IOException e) {
			NaMaLogger.error("No running instance of POS was found.", e);
			errors = true;
		}
		if (errors) {
			throw new Exception("POS is already running, but could not show it");
		} else {
			NaMaLogger.info("Shutting down because another screen was found");
			terminate();
		}
	}

	private void initiateShutdownSocketListener() {
		// Returns at once when no socket was bound, so no listener is started.
		if (ObjectChecker.isEmptyOrNull(socket)) {
			return;
		}
		Thread socketListener = new Thread("socketListener") {
			@Override
			public void run() {
				while (!socket.isClosed()) {
					try {
						Socket client = socket.accept();
						// Connections from other machines are closed unread.
						if (!isOnThisMachine(client.getInetAddress())) {
							client.close();
							continue;
						}
						BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
						// If a client closes without sending a line, this yields null. The
						// resulting exception is logged by the catch, and the loop goes on.
						String message = in.readLine();
						if (message.trim().contains("SHUTDOWN-SCALE")) {
							NaMaLogger.info("Shutting down pos to upgrade the release");
							// Closing the socket first ends the accept loop; terminate then exits
							// the process.
							socket.close();
							terminate();
						} else if (message.contains("SHOW-SCALE")) {
							NaMaLogger.info("Showing POS From Different Run");
							// The stage is touched through Platform.runLater because this thread
							// is not the JavaFX application thread.
							Platform.runLater(() -> {
								WeightScaleUtils.stage.show();
								WeightScaleUtils.stage.toFront();
							});
						}
						in.close();
						client.close();
					} catch (Exception e) {
						NaMaLogger.error(e);
					}
				}
			}
		};

		// A daemon, so a start that failed in init ends once its error dialog is closed.
		socketListener.setDaemon(true);
		socketListener.start();
		socketListener.setUncaughtExceptionHandler((t, e) -> NaMaLogger.error(e));
	}

	private static boolean isOnThisMachine(InetAddress address) throws SocketException {
		if (address == null)
			return false;
		// Counts as local when the address is loopback or wildcard, or is bound to one of this
		// machine's network interfaces.
		return address.isLoopbackAddress() || address.isAnyLocalAddress() || NetworkInterface.getByInetAddress(address) != null;
	}

	@Override
	public void start(Stage primaryStage) throws Exception {
		// Cached so that the SHOW-SCALE handler can show and raise this stage later.
		WeightScaleUtils.cacheStage(primaryStage);
		WeightScaleLoginScreen loginScreen = new WeightScaleLoginScreen();
		Scene scene = new Scene(loginScreen, WeightScaleUtils.screenWidth, WeightScaleUtils.screenHeight);
		scene.getStylesheets().add(getClass().getClassLoader().getResource("application.css").toExternalForm());
		scene.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
		primaryStage.setScene(scene);
		primaryStage.setMaximized(true);
		primaryStage.getIcons().add(new Image(getClass().getResourceAsStream("/scale_icon.jpg")));
		primaryStage.setTitle(WeightScaleTranslator.translate("weightScale"));

		// The default inactivity limit is 900 seconds. A positive configured value is read as
		// minutes, so 10 gives 600 seconds.
		Double delayTime = 15 * 60.0;

		if (WeightScaleUtils.config.getLogoutDueToInActivityFor() != null && WeightScaleUtils.config.getLogoutDueToInActivityFor() > 0) {
			delayTime = 60.0 * WeightScaleUtils.config.getLogoutDueToInActivityFor();
		}

		PauseTransition transition = new PauseTransition(javafx.util.Duration.seconds(delayTime));
		transition.setOnFinished(evt -> WeightScaleMainScreen.logoutAction());

		// Any input event restarts the timer, so logout happens only after the full delay passes
		// with no input.
		scene.addEventFilter(InputEvent.ANY, evt -> transition.playFromStart());

		primaryStage.setOnCloseRequest(e -> terminate());

		primaryStage.show();
		transition.play();

		WeightScalePreLoader.closeIfNeeded();

	}

	/**
	 * The steps run in order, and an IOException skips the remaining ones. Platform.exit and
	 * System.exit run in every case.
	 */
	private static void terminate() {
		try {
			WeightScaleOutboxWorker.getInstance().stop();
			WeightScaleOutbox.getInstance().close();
			ScaleAPIImpl.getInstance().disconnect();
			socket.close();
		} catch (IOException ex) {
			NaMaLogger.error(ex);
		} finally {
			Platform.exit();
			System.exit(0);
		}
	}

	public static void main(String[] args) {
		System.setProperty("prism.lcdtext", "false");
		System.setProperty("prism.text", "t2k");
		// Set before launch so the launcher picks up WeightScalePreLoader as the preloader.
		System.setProperty("javafx.preloader", WeightScalePreLoader.class.getName());
		Application.launch(WeightScaleEntryPoint.class, args);
	}
}
