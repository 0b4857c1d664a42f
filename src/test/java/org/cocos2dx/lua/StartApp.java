package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solririo.utils.GlobalConst;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import th.in.njoy.tkex.R;

/**
 * The start of the app under Robolectric, the Android host here (run by the README's command, not
 * by a plain test run): the launcher activity against the check server on this machine, reached as
 * the HTTP proxy on GlobalConst.SERVER's port. It prints the status line, the progress and each
 * dialog, presses the button that goes on, and ends once the launcher has started the game or sent
 * the user to the store.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(new URL(GlobalConst.SERVER).getPort()));
        ShadowEnvironment.addExternalDir("sdcard");
        InitActivity launcher = Robolectric.buildActivity(InitActivity.class).setup().get();
        TextView status = launcher.findViewById(R.id.id_fileName);
        ProgressBar progress = launcher.findViewById(R.id.id_progressBar);
        String shown = "";
        AlertDialog answered = null;
        Intent next = null;
        while (next == null) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            String line = status.getText() + "  [" + progress.getProgress() + "%]";
            if (!line.equals(shown)) {
                shown = line;
                System.out.println("status: " + line);
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != answered && dialog.isShowing()) {
                answered = dialog;
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (button.getVisibility() != View.VISIBLE) {
                    button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                }
                System.out.println("dialog: " + shadowOf(dialog).getMessage() + " -> " + button.getText());
                button.performClick();
            }
            next = shadowOf(launcher).getNextStartedActivity();
        }
        System.out.println("started: " + next);
        if (next.getComponent() != null && next.getComponent().getClassName().equals(AppActivity.class.getName())) {
            ShadowLog.stream = System.out;
            Robolectric.buildActivity(AppActivity.class, next).setup();
        }
    }
}
