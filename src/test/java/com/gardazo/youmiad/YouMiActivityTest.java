/*
 * Checks YouMiActivity by calling its public methods as the Unity game would, then reading the
 * results. Unity messages are read from log entries tagged Unity, in the form
 * object.method(message); toasts through ShadowToast; dialogs through ShadowDialog. Most tests
 * start through launched, which creates the activity, calls initSDK and drains the main looper;
 * they call idle again after each step that posts work. Messages go to Main Camera unless
 * setGameObject names another receiver. The second half pins down refusals and failure paths: work
 * before initSDK, bad point amounts, missing online keys and the alert dialog's button rules.
 */
package com.gardazo.youmiad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Drives YouMiActivity as the Unity game does and reads what reaches Unity and the screen. */
@RunWith(RobolectricTestRunner.class)
public class YouMiActivityTest {
    private final ActivityController<YouMiActivity> controller = Robolectric.buildActivity(YouMiActivity.class);
    /**
     * Taken before setup, so tests can call the activity before its onCreate has run.
     */
    private final YouMiActivity activity = controller.get();

    /**
     * The final idle lets anything initSDK posts finish before the test acts. testMode decides
     * whether the tip toasts appear.
     */
    private YouMiActivity launched(boolean testMode) {
        controller.setup();
        activity.initSDK("app-1", "secret-1", testMode);
        idle();
        return activity;
    }

    private static void idle() {
        // Runs only tasks due now. Delayed tasks stay queued, which is why the banner test uses
        // idleFor to reach its 30-second switch.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> unity() {
        // All Unity messages of this test, oldest first.
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).toList();
    }

    private static Dialog topDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null once the newest dialog is dismissed, so a closed dialog reads as none rather than
        // as the last one shown.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void launchCreatesTheActivity() {
        controller.setup();
        assertFalse(activity.isFinishing());
        // Posts must land on the main looper, the only one these tests drain.
        assertEquals(Looper.getMainLooper(), activity.mHandler.getLooper());
    }

    @Test
    public void initSdkShowsItsValuesAndReadiesTheAds() {
        // In test mode initSDK toasts its three values joined by |||. After it the spot is ready,
        // so showSpot reports success.
        launched(true).showSpot();
        idle();
        assertTrue(ShadowToast.showedToast("初始化sdk成功:app-1|||secret-1|||true"));
        assertEquals(List.of("Main Camera.SpotResult(success)"), unity());
    }

    @Test
    public void initSdkBeforeCreateRunsOnceCreated() {
        // Called before setup, the activity only toasts that it will wait. The later successful
        // spot and the early values in the toast show the call was kept and run after onCreate.
        activity.initSDK("early-app", "early-secret", true);
        idle();
        assertEquals("将等待created后调用", ShadowToast.getTextOfLatestToast());
        // Reuses the launch test as the create step.
        launchCreatesTheActivity();
        activity.showSpot();
        idle();
        assertTrue(ShadowToast.showedToast("初始化sdk成功:early-app|||early-secret|||true"));
        assertEquals(List.of("Main Camera.SpotResult(success)"), unity());
    }

    @Test
    public void setGameObjectRedirectsLaterMessages() {
        launched(false).setGameObject("Hero");
        // No idle here: UpdatePoints reaches Unity during awardPoints itself, and goes to the
        // receiver set just before.
        activity.awardPoints(5);
        assertEquals(List.of("Hero.UpdatePoints(5)"), unity());
    }

    @Test
    public void spotShowsAndCloseSpotClosesIt() {
        launched(false).showSpot();
        idle();
        // closeSpot is false when it closed a showing spot and true when none was showing,
        // whichever argument is passed. The close is sent as SpotResult(close).
        assertFalse("false when a spot was closed", activity.closeSpot(0));
        idle();
        assertNull(topDialog());
        assertEquals(List.of("Main Camera.SpotResult(success)", "Main Camera.SpotResult(close)"), unity());
        assertTrue("true with no spot showing", activity.closeSpot(0));
        assertTrue(activity.closeSpot(1));
    }

    @Test
    public void bannerReceivesSwitchesAndCloses() {
        launched(false).showBanner();
        // Showing the banner twice still gives one recieve message, and the banner sits at the top
        // of the window.
        activity.showBanner();
        idle();
        assertEquals(Gravity.TOP, ((WindowManager.LayoutParams) activity.layout.getLayoutParams()).gravity);
        // Thirty seconds fire the timed switch exactly once, since the next switch is due at
        // sixty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        activity.closeBanner();
        // A second closeBanner adds no second close message, and mAdView ends up null.
        activity.closeBanner();
        idle();
        assertNull(activity.mAdView);
        assertEquals(List.of("Main Camera.BannerResult(recieve)", "Main Camera.BannerResult(switch)",
                "Main Camera.BannerResult(close)"), unity());
    }

    @Test
    public void offersWallIsFullScreenAndTellsWhenClosed() {
        launched(true).showOffers();
        idle();
        int flags = topDialog().getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Back cancels the wall, and its dismiss listener leads to the exit toast, shown here
        // because testMode is true.
        topDialog().onBackPressed();
        idle();
        assertEquals("全屏积分墙退出了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offersDialogTellsWhenClosed() {
        launched(true).showOffersDialog();
        idle();
        topDialog().onBackPressed();
        idle();
        assertEquals("积分墙对话框关闭了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pointsAreAwardedSpentAndReported() {
        launched(false);
        // 150 awarded then 40 spent leaves 110. Each change sends the new balance to Unity at
        // once.
        assertTrue(activity.awardPoints(150));
        assertTrue(activity.spendPoints(40));
        assertEquals(110, activity.queryPoints());
        assertEquals(List.of("Main Camera.UpdatePoints(150)", "Main Camera.UpdatePoints(110)"), unity());
    }

    @Test
    public void onlineParameterReachesUnityWithItsKey() {
        launched(false).requestServerConfig("daily_reward");
        // The value comes from the online parameters file, which must map daily_reward to 50. Key
        // and value arrive joined by [#*#].
        assertEquals(List.of("Main Camera.ServerConfigOk(daily_reward[#*#]50)"), unity());
    }

    @Test
    public void alertDialogSendsTheClickedAction() {
        // Labels run positive, neutral, negative, with the actions in the same order. Neutral
        // sends OnLater with an empty message to Dialogs.
        launched(false).showAlertDialog("Dialogs", "Quit?", "Leave now?", "Yes", "Later", "No",
                "OnYes", "OnLater", "OnNo");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("Dialogs.OnLater()"), unity());
    }

    @Test
    public void showTipsInUiThreadShowsAToast() {
        launched(false).showTipsInUiThread("Saved", Toast.LENGTH_LONG);
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void destroyReleasesPointsSpotAndOffers() {
        launched(false).showSpot();
        activity.showOffersDialog();
        idle();
        // Destroy closes both the spot, sent as SpotResult(close), and the offers dialog. Awarding
        // afterwards still succeeds but sends no UpdatePoints.
        controller.pause().stop().destroy();
        idle();
        assertNull(topDialog());
        assertTrue(activity.awardPoints(10));
        assertEquals(List.of("Main Camera.SpotResult(success)", "Main Camera.SpotResult(close)"), unity());
    }

    // The rules and error paths the jobs rest on.

    @Test
    public void adsBeforeInitSdkFail() {
        // Without initSDK both ad kinds report fail, the banner once it is attached to the window.
        controller.setup();
        activity.showSpot();
        activity.showBanner();
        idle();
        assertEquals(List.of("Main Camera.SpotResult(fail)", "Main Camera.BannerResult(fail)"), unity());
    }

    @Test
    public void pointsOverTheBalanceOrNotPositiveAreRefusedSilently() {
        launched(false).awardPoints(30);
        // 31 is over the balance of 30, and 0 and -5 are not positive. All are refused with no
        // message, leaving 30.
        assertFalse(activity.spendPoints(31));
        assertFalse(activity.spendPoints(0));
        assertFalse(activity.awardPoints(-5));
        assertEquals(30, activity.queryPoints());
        assertEquals(List.of("Main Camera.UpdatePoints(30)"), unity());
    }

    @Test
    public void missingOnlineKeyOrNoInitFails() {
        controller.setup();
        // Before initSDK every key fails; after it, a key missing from the parameters fails too.
        // Each failure carries its key.
        activity.requestServerConfig("daily_reward");
        activity.initSDK("app-1", "secret-1", false);
        activity.requestServerConfig("no_such_key");
        idle();
        assertEquals(List.of("Main Camera.ServerConfigFail(daily_reward)",
                "Main Camera.ServerConfigFail(no_such_key)"), unity());
        // With testMode false not even initSDK's own toast appears.
        assertEquals("no tips unless testMode", 0, ShadowToast.shownToastCount());
    }

    @Test
    public void alertButtonsFollowTheirLabelsActionsAndReceiver() {
        // A null receiver falls back to Main Camera (see OnOk below), and an empty label hides its
        // button.
        launched(false).showAlertDialog(null, "T", "M", "Ok", "", "Close", "OnOk", "OnMid", null);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        dialog.onBackPressed();
        assertTrue("back does not dismiss it", dialog.isShowing());
        // The negative button still closes the dialog, though its null action sends nothing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue("a null action sends nothing", unity().isEmpty());

        // A dialog with only a positive label still works, and its action arrives with an empty
        // message.
        activity.showAlertDialog(null, "T", "M", "Ok", null, null, "OnOk", null, null);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("Main Camera.OnOk()"), unity());
    }
}
