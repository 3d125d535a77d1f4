/*
 * Shows a centered login form and, once the server accepts the login, switches the application to
 * the weighing screen. Pressing Enter in the user name field moves focus to the password field.
 * Pressing Enter in the password field, or the login button, runs login(), which calls
 * authenticate(). On success it stores the credentials and display name in the static
 * WeightScaleUtils fields and draws the weighing screen; on failure it shows the error. The exit
 * button ends the JVM with status 0.
 */
package com.alrito.erp.weightscale.application;

import com.alrito.common.exceptions.NaMaServiceExcepption;
import com.alrito.common.utilities.ObjectChecker;
import com.alrito.erp.guiserver.ServiceLoginProvider;
import com.alrito.erp.weightscale.controls.NamaButton;
import com.alrito.erp.weightscale.controls.NamaControlType;
import com.alrito.erp.weightscale.controls.NamaHBox;
import com.alrito.erp.weightscale.controls.NamaLabeledControl;
import com.alrito.erp.weightscale.controls.NamaVBox;
import com.alrito.erp.weightscale.utils.ServiceProvider;
import com.alrito.erp.weightscale.utils.WeightScaleGeneralSettings;
import com.alrito.erp.weightscale.utils.WeightScaleResult;
import com.alrito.erp.weightscale.utils.WeightScaleScreen;
import com.alrito.erp.weightscale.utils.WeightScaleTranslator;
import com.alrito.erp.weightscale.utils.WeightScaleUtils;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

public class WeightScaleLoginScreen extends NamaVBox {

    private NamaLabeledControl<String> userName;
    private NamaLabeledControl<String> password;

    private NamaButton login;
    private NamaButton exit;

    private Label titleLabel;

    private NamaVBox formContainer;
    private NamaHBox buttonContainer;

    public WeightScaleLoginScreen() {
        setId("mainContainer");
        setAlignment(Pos.CENTER);
        setMaxWidth(450);
        titleLabel = new Label(WeightScaleTranslator.translate("weightScale"));
        titleLabel.getStyleClass().add("label");
        titleLabel.setId("weightDisplay");
        titleLabel.setAlignment(Pos.CENTER);
        formContainer = new NamaVBox();
        formContainer.setId("formContainer");
        formContainer.setAlignment(Pos.CENTER);
        userName = new NamaLabeledControl<>("userName", NamaControlType.TextField);
        userName.setAlignment(Pos.CENTER);
        userName.getControl().requestFocus();
        // The handler is registered for every key event type, so both the press and the release of
        // Enter move focus; key-typed events report an UNDEFINED code and do nothing.
        userName.addEventHandler(KeyEvent.ANY, event -> {
            if (ObjectChecker.areEqual(event.getCode(), KeyCode.ENTER)) {
                // password is still null when this lambda is created; the field is read only when
                // a key event arrives, after the constructor has assigned it.
                password.requestFocus();
            }
        });
        password = new NamaLabeledControl<>("password", NamaControlType.PasswordField);
        password.setAlignment(Pos.CENTER);
        // Only key presses are handled here, so a single Enter starts one login attempt.
        password.setOnKeyPressed(event -> {
            if (ObjectChecker.areNotEqual(event.getCode(), KeyCode.ENTER)) {
                return;
            }
            login();
        });
        formContainer.getChildren().addAll(userName, password);
        buttonContainer = new NamaHBox();
        buttonContainer.setAlignment(Pos.CENTER);
        login = new NamaButton("login");
        login.setId("login");
        login.setOnAction(event -> login());
        exit = new NamaButton("exit");
        exit.setId("exit");
        // Ends the whole process, not just this screen.
        exit.setOnAction(event -> System.exit(0));
        buttonContainer.getChildren().addAll(login, exit);

        Region topSpacer = new Region();
        Region bottomSpacer = new Region();
        NamaVBox.setVgrow(topSpacer, Priority.ALWAYS);
        NamaVBox.setVgrow(bottomSpacer, Priority.ALWAYS);

        getChildren().addAll(topSpacer, titleLabel, formContainer, buttonContainer, bottomSpacer);
    }

    private void login() {
        WeightScaleResult result = authenticate();
        if(result.succeded()) {
            // Both values are read before the reset() calls below clear the form.
            WeightScaleUtils.username = userName.fetchValue();
            WeightScaleUtils.password = password.fetchValue();
            userName.reset();
            password.reset();
            // Falls back to "Undefined" when the login provider holds no user. This name is later
            // recorded as the user on each weighing the main screen enqueues.
            WeightScaleUtils.user = ServiceLoginProvider.getDTOUser() == null ? "Undefined" : ServiceLoginProvider.getDTOUser().getName1();
            WeightScaleUtils.drawScreen(WeightScaleScreen.WeightScaleScreen);
            // The title becomes the translated name, eight spaces, then the string from
            // calcAppVersion().
            WeightScaleUtils.stage
                    .setTitle(WeightScaleTranslator.translate("weightScale")
                            .concat("        ")
                            .concat(WeightScaleUtils.calcAppVersion()));
        } else {
            WeightScaleUtils.showError(result);
        }
    }

    /**
     * Never throws. A down connection fails without calling login. The server's refusal becomes
     * "Login failed"; any other exception from login means the server was not reached (the check
     * above passes once a login has succeeded). Success means login returned normally.
     */
    private WeightScaleResult authenticate() {
        WeightScaleResult result = new WeightScaleResult();
        try {
            if (ServiceProvider.connectionIsDown()) {
                result.failure("Can not connect to server");
            }
            // The try block covers both the connection check and the login call, so an exception
            // from either is mapped by the catch below.
            if (!result.isFailed()) {
                // The arguments are passed as server URL, then password, then user name.
                ServiceLoginProvider.login(WeightScaleGeneralSettings.getServerURL(), password.fetchValue(), userName.fetchValue());
            }
        } catch (Exception exception) {
            result.failure(exception instanceof NaMaServiceExcepption ? "Login failed" : "Can not connect to server");
        }
        return result;
    }
}
