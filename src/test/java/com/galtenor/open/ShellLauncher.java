/*
 * Shared helpers let the shell's tests drive KXQP under Robolectric, and the launch test uses the
 * same helpers. server starts an UpdateServer and writes its URL into VersionManager's server
 * setting, so it has to run before launch. launch builds KXQP through its whole start-up,
 * optionally from saved state. await and awaitOutcome then pump the main looper until the start-up
 * check ends, click presses a dialog button and runs what it posts, and screen renders what is
 * visible as lines of text.
 */
package com.galtenor.open;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenor.server.UpdateServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start command: starts the update server stand-in on loopback over the folder named by
 * -Dshell.folder (an empty one when unset), launches KXQP against it and prints what the screen
 * shows and which activity was started; -Dshell.click=positive|negative then presses that button
 * of the dialog shown. Also the helpers of the shell's tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellLauncher {
    /**
     * The fully qualified class name of the game activity, compared against started components.
     */
    static final String GAME = "com.galtenor.game.GameActivity";

    static UpdateServer server(File folder) throws Exception {
        UpdateServer server = new UpdateServer(folder, 0);
        // The shared VersionManager is initialised with the application before the server URL is
        // put into its settings.
        VersionManager.getInstance().init(RuntimeEnvironment.getApplication());
        VersionManager.putSetting("server", server.url());
        return server;
    }

    static ActivityController<KXQP> launch(Bundle state) {
        ActivityController<KXQP> controller = Robolectric.buildActivity(KXQP.class);
        // setup runs the whole lifecycle up to a visible activity; setup(state) also hands the
        // saved state to onCreate and onRestoreInstanceState.
        return state == null ? controller.setup() : controller.setup(state);
    }

    /** Runs the main looper until cond holds (10 s at most). */
    static void await(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // The do-while idles at least once even when cond already holds. Each round advances the
        // looper clock 20 ms and sleeps 20 real ms so background threads can progress. On timeout
        // it returns without failing, which leaves the caller's assertions to report it.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        } while (!cond.getAsBoolean() && System.currentTimeMillis() < end);
    }

    /** Waits for the start-up check to end: a dialog or a started activity. */
    static Intent awaitOutcome(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent. peek does not consume it, so a
        // later getNextStartedActivity still returns it, and the result is null when a dialog is
        // the outcome.
        await(() -> (started[0] = shadowOf(activity).peekNextStartedActivity()) != null
                || dialog() != null && dialog().isShowing());
        return started[0];
    }

    /** Clicks a button of the dialog showing and runs what it posts. */
    static void click(int button) {
        dialog().getButton(button).performClick();
        // Advancing 100 ms runs the handlers the click posted and anything delayed within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static AlertDialog dialog() {
        // This is the latest dialog ever shown and may already be dismissed, so callers check
        // isShowing.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** The texts of the activity's views and of the dialog showing, one per line. */
    static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        AlertDialog dialog = dialog();
        if (dialog != null && dialog.isShowing()) {
            // The line reads "dialog: title | message" followed by the label of each visible
            // button in brackets.
            out.append("dialog: ").append(shadowOf(dialog).getTitle()).append(" | ").append(shadowOf(dialog).getMessage());
            // Buttons are listed in the order positive, neutral, negative; absent or hidden ones
            // are skipped.
            for (int b : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
                if (dialog.getButton(b) != null && dialog.getButton(b).getVisibility() == View.VISIBLE) {
                    out.append(" [").append(dialog.getButton(b).getText()).append(']');
                }
            }
            out.append('\n');
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // Depth-first and pre-order: a TextView's own text comes before its children, and empty
        // texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("text: ").append(((TextView) view).getText()).append('\n');
        }
        for (int n = 0; view instanceof ViewGroup && n < ((ViewGroup) view).getChildCount(); n++) {
            texts(((ViewGroup) view).getChildAt(n), out);
        }
    }

    @Test
    public void launch() throws Exception {
        String folder = System.getProperty("shell.folder");
        UpdateServer server = server(folder != null ? new File(folder) : Files.createTempDirectory("updates").toFile());
        System.out.println("update server: " + server.url());
        KXQP kxqp = launch(null).get();
        Intent started = awaitOutcome(kxqp);
        System.out.print(screen(kxqp));
        String button = System.getProperty("shell.click");
        // A button is pressed only when the outcome was a dialog rather than a started activity.
        if (started == null && button != null) {
            System.out.println("click " + button);
            // Any value other than "positive" presses the negative button.
            click(button.equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
            // Robolectric only records started services, so each recorded download intent is run
            // on a real BGService built from it.
            for (Intent service; (service = shadowOf(kxqp).getNextStartedService()) != null; ) {
                if (service.getAction().endsWith("download")) {
                    Robolectric.buildService(BGService.class, service).create().startCommand(0, 1);
                }
            }
            started = awaitOutcome(kxqp);
            System.out.print(screen(kxqp));
        }
        // Drains every started activity; an implicit intent is printed as its action and data.
        for (Intent next; (next = shadowOf(kxqp).getNextStartedActivity()) != null; ) {
            System.out.println("started activity: " + (next.getComponent() == null ? next.getAction() + " "
                    + next.getData() : next.getComponent().getClassName()));
            if (next.getComponent() != null && next.getComponent().getClassName().endsWith("PromptActivity")) {
                System.out.print(screen(Robolectric.buildActivity(PromptActivity.class, next).setup().get()));
            }
        }
        System.out.println("KXQP finishing: " + kxqp.isFinishing());
        server.stop();
    }
}
