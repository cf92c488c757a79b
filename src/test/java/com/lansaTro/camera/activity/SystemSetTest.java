/*
 * Builds the settings screens the same way StartTest does: a click records an intent, and next
 * turns that recorded intent into a set-up activity by resolving its class name. draw feeds
 * LockPatternView one synthetic stroke through dispatchTouchEvent. tip reads the message the lock
 * screens show after each stroke. The tests that touch the gesture lock first clear or write the
 * Utils.LOCK preferences, because a stored pattern decides whether the home screen opens
 * LockActivity before anything else.
 */
package com.lansaTro.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansaTro.camera.R;
import com.lansaTro.camera.Stage;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.ViewFlow;
import com.lansaTro.gusturelock.LockActivity;
import com.lansaTro.gusturelock.LockPatternView;
import com.lansaTro.gusturelock.LockSetupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** System settings from the home screen's settings button: banner, rows, gesture lock. */
@RunWith(RobolectricTestRunner.class)
public class SystemSetTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts with this one camera seeded, whether or not it uses it.
        Stage.cameras("id=INEW-000010-NUZZM admin=admin123");
    }

    /** Opens the screen the activity started last, as the system would. */
    static Activity next(Activity from) throws Exception {
        // The intent is consumed from the queue, so successive calls open successive screens; from
        // must have started something, or intent is null here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }

    /**
     * Only fits views whose click starts an activity; a view that starts nothing makes next fail
     * on the null intent.
     */
    static Activity click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        return next(screen);
    }

    /** Draws a pattern of dots (cells 0-8, row by row) with one stroke on the pattern view. */
    static void draw(Activity screen, String cells) {
        LockPatternView view = (LockPatternView) screen.findViewById(R.id.lock_pattern_view);
        // The grid is a square of three cells a side, sized by the shorter side of the view and
        // centred in it; this needs the view laid out with a non-zero size.
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int n = 0; n < cells.length(); n++) {
            int i = cells.charAt(n) - '0';
            // Worked example: a 300 x 600 view gives cell 100, an x offset of 0 and a y offset of
            // 150, so cell 5 (column 2, row 1) is touched at x 250, y 300.
            float x = (view.getWidth() - 3 * cell) / 2 + (i % 3 + 0.5f) * cell;
            float y = (view.getHeight() - 3 * cell) / 2 + (i / 3 + 0.5f) * cell;
            // The first dot is the down event and the rest are moves, each one 1 ms later; the up
            // event goes at the last dot, so a single-dot string sends a down and then an up at
            // the same point, and an empty string sends nothing.
            int action = n == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + n, action, x, y, 0));
            if (n == cells.length() - 1)
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + n, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    static String tip(Activity screen) {
        return ((TextView) screen.findViewById(R.id.lock_tip_text)).getText().toString();
    }

    @Test
    public void bannerAndRowsOpenTheirScreens() throws Exception {
        MainActivity main = Stage.home("INEW-000010-NUZZM,admin123,Door").get();
        Activity set = click(main, R.id.system_set_btn);
        assertTrue(set instanceof SystemSetActivity);
        ViewFlow banner = (ViewFlow) set.findViewById(R.id.viewflow);
        assertEquals(1, banner.getChildCount());
        assertEquals(2130837602, R.drawable.banner);
        assertEquals(R.drawable.banner,
                shadowOf(((ImageView) banner.getChildAt(0)).getDrawable()).getCreatedFromResId());
        // The banner height is 0.61 of the screen width, truncated; for example, a width of 320
        // gives 195.2, which is asserted as 195.
        assertEquals((int) (set.getResources().getDisplayMetrics().widthPixels * 0.61), banner.getLayoutParams().height);
        Stage.show("system-set", set);

        Activity account = click(set, R.id.accountSetBtn);
        assertTrue(Stage.show("account", account).contains("54321@qq.com"));
        assertTrue(click(account, R.id.emailInfoBtn) instanceof AlterEmailActivity);
        assertTrue(click(account, R.id.phoneInfoBtn) instanceof AlterPhoneActivity);
        assertTrue(click(account, R.id.alterPasswordBtn) instanceof AlterPasswordActivity);
        // The info row is checked to start nothing, unlike the three rows before it.
        account.findViewById(R.id.accountInfoBtn).performClick();
        assertNull(shadowOf(account).getNextStartedActivity());

        assertTrue(click(set, R.id.systemSetBtn) instanceof SystemSetOptionActivity);
        Activity card = click(set, R.id.encryptCardSetBtn);
        assertTrue(click(card, R.id.passwordSetBtn) instanceof EncryptCardPasswordActivity);
        assertTrue(click(card, R.id.infoBtn) instanceof EncryptCardInfoActivity);
        assertTrue(click(card, R.id.resetBtn) instanceof EncryptCardResetActivity);

        Activity notify = click(set, R.id.systemNotifyBtn);
        ListView rows = (ListView) notify.findViewById(R.id.notify_list);
        // The notify list must hold exactly two rows, and one of them must show this date.
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(Stage.show("notify", notify).contains("2015-10-25"));
        Activity about = click(set, R.id.aboutBtn);
        assertTrue(Stage.show("about", about).contains("1.0"));
    }

    @Test
    public void lockIsSetAndOpensAtTheNextStart() throws Exception {
        // Clearing the lock preferences leaves no stored pattern, so this test starts from the
        // case where no lock is set.
        RuntimeEnvironment.getApplication().getSharedPreferences(Utils.LOCK, 0).edit().clear().commit();
        Activity set = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
        Activity setup = click(set, R.id.guestureLockSetBtn);
        assertTrue(setup instanceof LockSetupActivity);
        // A three-dot stroke gets the too-short tip, a five-dot stroke asks for it again, and a
        // different five-dot stroke gets the mismatch tip; only two more identical strokes finish
        // the setup.
        draw(setup, "012");
        assertEquals(setup.getString(R.string.lock_setup_short_tip), tip(setup));
        draw(setup, "01258");
        assertEquals(setup.getString(R.string.lock_setup_again_tip), tip(setup));
        draw(setup, "01254");
        assertEquals(setup.getString(R.string.lock_setup_mismatch_tip), tip(setup));
        draw(setup, "01258");
        draw(setup, "01258");
        assertTrue(setup.isFinishing());
        // The pattern is stored as its cell digits in the order they were drawn.
        assertEquals("01258", set.getSharedPreferences(Utils.LOCK, 0).getString(Utils.LOCK_KEY, null));

        MainActivity main = Stage.home().get();
        // With a pattern stored, the first thing the home screen starts is the lock screen, and it
        // names MainActivity as the screen it came from.
        Activity lock = next(main);
        assertTrue(lock instanceof LockActivity);
        assertEquals("MainActivity", lock.getIntent().getStringExtra("FromActivity"));
        draw(lock, "01258");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void wrongPatternsAreCountedUpToTheLimit() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(Utils.LOCK, 0).edit()
                .putString(Utils.LOCK_KEY, "0124").commit();
        Activity lock = next(Stage.home().get());
        // Wrong stroke n shows LOCK_MAX_COUNT - n tries left and stores n as the count; for
        // example, the first wrong stroke shows LOCK_MAX_COUNT - 1 left and stores 1.
        for (int n = 1; n < Utils.LOCK_MAX_COUNT; n++) {
            draw(lock, "3678");
            assertEquals(lock.getString(R.string.lock_wrong_tip, Utils.LOCK_MAX_COUNT - n), tip(lock));
            assertEquals(n, lock.getSharedPreferences(Utils.LOCK, 0).getInt(Utils.LOCK_COUNT, 0));
        }
        draw(lock, "3678");
        assertEquals(lock.getString(R.string.lock_too_many), ShadowToast.getTextOfLatestToast());
        // The default of -1 tells apart a count reset to 0 from a missing key, so this proves the
        // count is written back as 0 and not removed.
        assertEquals(0, lock.getSharedPreferences(Utils.LOCK, 0).getInt(Utils.LOCK_COUNT, -1));
        // Back does not close the lock screen even after the limit; the right pattern still opens
        // it.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        draw(lock, "0124");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void cancelRowClearsTheLockAfterConfirmation() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(Utils.LOCK, 0).edit()
                .putString(Utils.LOCK_KEY, "0124").commit();
        Activity set = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
        set.findViewById(R.id.guestureCancelBtn).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(Stage.show("lock-cancel", ask.getWindow().getDecorView()).contains("Remove the gesture lock?"));
        // Answering no keeps the stored pattern as it was.
        ask.findViewById(R.id.btn_no).performClick();
        assertEquals("0124", set.getSharedPreferences(Utils.LOCK, 0).getString(Utils.LOCK_KEY, null));
        set.findViewById(R.id.guestureCancelBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertNull(set.getSharedPreferences(Utils.LOCK, 0).getString(Utils.LOCK_KEY, null));
        assertEquals(set.getString(R.string.success_modify_toast), ShadowToast.getTextOfLatestToast());
        MainActivity main = Stage.home().get();
        // Once the lock is removed, the home screen starts nothing, so no lock screen comes first.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
