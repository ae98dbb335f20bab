/*
 * Runs a text scene against YouMiActivity under Robolectric in place of the Unity game. Each line
 * is either a command (create, destroy, click, back, wait) or a reflective call to a public method
 * of the activity. play reads the lines, run dispatches each one, and report then runs the main
 * looper's tasks one at a time, printing every new log line tagged Unity and every new toast. The
 * controller, the looper and the two counters are shared by all lines of one scene, so each
 * message is printed once, in the order it happened.
 */
package com.gardazo.youmiad;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The start: plays Unity's part for YouMiActivity from the scene file named by -Dscene (see README). */
@RunWith(RobolectricTestRunner.class)
public class UnityScene {
    /**
     * Built once per scene. The activity object exists at once, so a call line before create
     * reaches an activity that onCreate has not yet run on.
     */
    private final ActivityController<YouMiActivity> controller = Robolectric.buildActivity(YouMiActivity.class);
    /**
     * The only looper report drains. Work the activity posts elsewhere is never run here.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    /**
     * How many Unity log entries have been printed. It indexes the ShadowLog list, which grows for
     * the whole scene, and is never reset, so each entry prints exactly once.
     */
    private int unityMessages;
    /**
     * Toast count already seen. If one task shows two toasts, the count jumps by two and only the
     * latest text is printed.
     */
    private int toasts;

    @Test
    public void play() throws Exception {
        // The path comes from the system property scene. If it is absent, Paths.get gets null and
        // throws before any line runs.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("scene")))) {
            // Only lines whose first character is # are comments. A line like "  # note" is
            // trimmed and then treated as a call to a method named "#", which prints the no-method
            // message.
            if (!line.isBlank() && !line.startsWith("#")) {
                System.out.println("> " + line);
                // Trimming matters for call lines: "queryPoints " would otherwise be looked up
                // with a trailing space and not found.
                run(line.trim());
                // Drains the effects of this line before the next line is read, so output stays
                // grouped under the line that caused it.
                report();
            }
        }
    }

    private void run(String line) throws Exception {
        // Split on single spaces, so "click" or "wait" with no second word throws
        // ArrayIndexOutOfBoundsException. Two spaces in a row give an empty word.
        String[] words = line.split(" ");
        switch (words[0]) {
            // setup runs the whole launch sequence (create, start, postCreate, resume, visible) in
            // one step.
            case "create" -> controller.setup();
            case "destroy" -> controller.pause().stop().destroy();
            case "click" -> {
                // Only the newest alert dialog is considered. An older one still showing
                // underneath cannot be clicked from a scene.
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // Unknown words map to 0, and getButton returns null for it, so "click ok" ends in
                // the "no ok button showing" message.
                Button button = dialog == null || !dialog.isShowing() ? null : dialog.getButton(Map.of(
                        "positive", AlertDialog.BUTTON_POSITIVE, "neutral", AlertDialog.BUTTON_NEUTRAL,
                        "negative", AlertDialog.BUTTON_NEGATIVE).getOrDefault(words[1], 0));
                // A button can exist yet not be shown. The tests show the neutral button is GONE
                // when its label is empty.
                if (button == null || !button.isShown()) {
                    System.out.println("! no " + words[1] + " button showing");
                } else {
                    button.performClick();
                }
            }
            // reduce keeps the last element, the most recently shown dialog still showing. Whether
            // back closes it is up to that dialog: the alert dialog stays open.
            case "back" -> ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).reduce((a, b) -> b)
                    .ifPresentOrElse(Dialog::onBackPressed, () -> System.out.println("! no dialog showing"));
            case "wait" -> {
                // Time moves one second per step with report after each, so a task due at 30
                // seconds prints under the second it falls in rather than all at the end. "wait 0"
                // does nothing, and a non-number throws.
                for (int second = 0; second < Integer.parseInt(words[1]); second++) {
                    ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
                    report();
                }
            }
            // Any other first word is a call. The limit -1 keeps trailing empty fields, so
            // "setGameObject|" passes one empty string. Spaces inside fields are kept, e.g.
            // "showTipsInUiThread|Saved game|1".
            default -> call(line.split("\\|", -1));
        }
    }

    /**
     * Matches on name and argument count only. getMethods also returns Activity's inherited public
     * methods and lists them in no fixed order, so which of two same-arity overloads runs is not
     * fixed.
     */
    private void call(String[] fields) throws Exception {
        for (Method method : YouMiActivity.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(fields[0]) && types.length == fields.length - 1) {
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    String field = fields[i + 1];
                    // "null" becomes null for any parameter, which makes invoke throw for an int.
                    // int fields go through Integer.valueOf, which throws on non-numbers.
                    // Boolean.valueOf is true only for "true" in any case, so "yes" becomes false.
                    // Any other parameter type gets the raw string.
                    args[i] = field.equals("null") ? null : types[i] == int.class ? Integer.valueOf(field)
                            : types[i] == boolean.class ? Boolean.valueOf(field) : field;
                }
                // Exceptions thrown by the method come back wrapped in InvocationTargetException
                // and end the scene, since play passes them on.
                Object result = method.invoke(controller.get(), args);
                // For example, "queryPoints" after awarding 150 and spending 40 prints "= 110".
                if (method.getReturnType() != void.class) {
                    System.out.println("= " + result);
                }
                // Only the first matching method runs.
                return;
            }
        }
        System.out.println("! no public method " + fields[0] + " with " + (fields.length - 1) + " arguments");
    }

    /** Runs the main looper a task at a time, printing each new Unity message and toast. */
    private void report() {
        // Output is printed before the idle check. Each new task's output is therefore shown
        // before the next task runs, and the last task's output is shown on the pass that then
        // finds the looper idle and returns.
        while (true) {
            List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("Unity");
            for (; unityMessages < messages.size(); unityMessages++) {
                System.out.println("  unity: " + messages.get(unityMessages).msg);
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
            // isIdle is true when no task is due now. Delayed tasks wait for wait to move the
            // clock.
            if (looper.isIdle()) {
                return;
            }
            looper.runOneTask();
        }
    }
}
