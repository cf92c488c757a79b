/*
 * Robolectric tests for the alarm and schedule screens, reusing CameraSettingsTest's helpers.
 * openMenu opens the settings menu for a camera whose settings are given as key=value pairs, row
 * and open follow a button to the next screen, and closes and toast check the outcome. Each test
 * reads the values into a screen, changes them by clicks, grid touches or picker drags, and saves.
 * It then reopens the screen to check that the camera now reports what was sent. The helpers here
 * turn switch states, area cells and weekday rows into plain values that assertions can compare.
 */
package com.lansaTro.camera.activity;

import static com.lansaTro.camera.activity.CameraSettingsTest.closes;
import static com.lansaTro.camera.activity.CameraSettingsTest.open;
import static com.lansaTro.camera.activity.CameraSettingsTest.openMenu;
import static com.lansaTro.camera.activity.CameraSettingsTest.row;
import static com.lansaTro.camera.activity.CameraSettingsTest.str;
import static com.lansaTro.camera.activity.CameraSettingsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lansaTro.camera.R;
import com.lansaTro.camera.Stage;
import com.lansaTro.camera.view.PickerView;
import com.lansaTro.camera.view.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Alarm and schedules (job 8): motion detection, its area and time, and the record plan, each a round trip. */
@RunWith(RobolectricTestRunner.class)
public class AlarmScheduleTest {

    static boolean on(Activity a, int id) {
        // getState is the switch's on or off position.
        return ((SwitchButton) a.findViewById(id)).getState();
    }

    static AlertSetActivity alert(Activity menu) throws Exception {
        // Follows the menu's alert row to AlertSetActivity.
        return row(menu, R.id.alertSetBtn, AlertSetActivity.class);
    }

    @Test
    public void motionDetectionShowsAndStoresItsSettings() throws Exception {
        CameraSetActivity menu = openMenu("md=1 md_s=1 md_follow=1 md_email=on md_record=on");
        AlertSetActivity alert = alert(menu);
        Stage.show("motion-alarm", alert);
        SeekBar seek = (SeekBar) alert.findViewById(R.id.motion_detection_seek);
        assertTrue(on(alert, R.id.motion_detection_Switch));
        // md_s=1 is expected at progress 2; after one click on the left label, progress 1 is read
        // back.
        assertEquals(2, seek.getProgress());
        assertTrue(on(alert, R.id.motion_detectionfollow_Switch));
        // Email and record are on; photo and whistle, absent from the settings, are off.
        assertTrue(on(alert, R.id.alert_sentEmail_Switch) && on(alert, R.id.motion_detection_triggervideo_Switch));
        assertFalse(on(alert, R.id.motion_detection_triggerphoto_Switch) || on(alert, R.id.motion_detection_triggerwhistle_Switch));
        assertTrue(((ImageView) alert.findViewById(R.id.Alert_area)).getDrawable() instanceof BitmapDrawable);
        // Each click changes one control: the seek's left label lowers it by one, follow and email
        // flip off, and photo and whistle flip on. Record is left on.
        for (int id : new int[] {R.id.motion_detection_seek_left_text, R.id.motion_detectionfollow_Switch,
                R.id.alert_sentEmail_Switch, R.id.motion_detection_triggerphoto_Switch,
                R.id.motion_detection_triggerwhistle_Switch})
            alert.findViewById(id).performClick();
        alert.findViewById(R.id.ensureBtn).performClick();
        assertTrue(closes(alert));
        assertEquals(str(R.string.success_modify_toast), toast());
        // Lets the save's replies settle before the screen is reopened.
        Stage.run(500);

        // The reopened values come from the camera, which proves each change was stored.
        alert = alert(menu);
        assertEquals(1, ((SeekBar) alert.findViewById(R.id.motion_detection_seek)).getProgress());
        assertFalse(on(alert, R.id.motion_detectionfollow_Switch) || on(alert, R.id.alert_sentEmail_Switch));
        assertTrue(on(alert, R.id.motion_detection_triggerphoto_Switch) && on(alert, R.id.motion_detection_triggervideo_Switch)
                && on(alert, R.id.motion_detection_triggerwhistle_Switch));
        // Detection off: only 580 is sent, and its reply closes the screen.
        alert.findViewById(R.id.motion_detection_Switch).performClick();
        alert.findViewById(R.id.ensureBtn).performClick();
        assertTrue(closes(alert));
        alert = alert(menu);
        assertFalse(on(alert, R.id.motion_detection_Switch));
        // With detection off, its detail layout is hidden.
        assertEquals(View.GONE, alert.findViewById(R.id.motion_detection_layout).getVisibility());
    }

    static void touch(GridView grid, int action, int cell) {
        // Grid children exist only for visible cells, so the position is offset by the first
        // visible one.
        View c = grid.getChildAt(cell - grid.getFirstVisiblePosition());
        // Touches the cell's centre at time 0, with no pointer history; the move event then lands
        // on the new cell.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, c.getLeft() + c.getWidth() / 2f, c.getTop() + c.getHeight() / 2f, 0));
    }

    /**
     * Lists the indices whose getList() value is 1, separated by spaces; e.g. cells 0 and 239 give
     * "0 239".
     */
    static String cells(AlertAreaSetActivity area) {
        StringBuilder on = new StringBuilder();
        int[] list = area.GA.getList();
        for (int i = 0; i < list.length; i++)
            if (list[i] == 1)
                on.append(i).append(' ');
        return on.toString().trim();
    }

    @Test
    public void detectionAreaIsEditedAndStored() throws Exception {
        // The assertion below expects this stored area to show only cells 0 and 239 as selected.
        CameraSetActivity menu = openMenu("md_area=1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,128");
        AlertSetActivity alert = alert(menu);
        alert.findViewById(R.id.Alert_area).performClick();
        AlertAreaSetActivity area = open(alert, AlertAreaSetActivity.class);
        // Gives the screen 500 ms to load the stored area before any cell is read.
        Stage.run(500);
        Stage.show("detection-area", area);
        assertEquals("0 239", cells(area));
        GridView grid = area.gv;
        // All 240 cells are laid out at once, so touch can reach any of them without scrolling.
        assertEquals(240, grid.getChildCount());
        // Tapping 5 selects it, dragging from 21 to 22 selects both, and tapping the already
        // selected 239 clears it, leaving "0 5 21 22".
        touch(grid, MotionEvent.ACTION_DOWN, 5);
        touch(grid, MotionEvent.ACTION_UP, 5);
        touch(grid, MotionEvent.ACTION_DOWN, 21);
        touch(grid, MotionEvent.ACTION_MOVE, 22);
        touch(grid, MotionEvent.ACTION_UP, 22);
        touch(grid, MotionEvent.ACTION_DOWN, 239);
        touch(grid, MotionEvent.ACTION_UP, 239);
        assertEquals("0 5 21 22", cells(area));
        area.findViewById(R.id.set_save).performClick();
        assertTrue(closes(area));
        assertEquals(str(R.string.success_modify_toast), toast());

        alert.findViewById(R.id.Alert_area).performClick();
        area = open(alert, AlertAreaSetActivity.class);
        Stage.run(500);
        assertEquals("0 5 21 22", cells(area));
        area.findViewById(R.id.allselect).performClick();
        // Select all marks every one of the 240 cells.
        assertEquals(240, cells(area).split(" ").length);
        area.findViewById(R.id.noselect).performClick();
        assertEquals("", cells(area));
        area.findViewById(R.id.set_save).performClick();
        assertTrue(closes(area));
        alert.findViewById(R.id.Alert_area).performClick();
        area = open(alert, AlertAreaSetActivity.class);
        Stage.run(500);
        assertEquals("", cells(area));
    }

    /** Moves a picker wheel by steps entries, as a drag does. */
    static void pick(PickerView p, int steps) {
        // The drag per entry is a fifth of the wheel's height, or 40 dp before layout; e.g. a 200
        // px wheel moves 40 px per step.
        float h = p.getHeight() > 0 ? p.getHeight() / 5f : 40 * p.getResources().getDisplayMetrics().density;
        p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
        // Dragging up by steps*h moves the wheel to a later entry, as the 08 to 09 change below
        // shows; a negative count drags down.
        p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 500 - steps * h, 0));
        p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 500 - steps * h, 0));
    }

    /** The row of a day, scrolled into view. */
    static View rowOf(RecordTimeSetActivity week, int day) throws Exception {
        ListView list = week.week_list;
        // Rows outside the visible range have no view, so selecting the day scrolls it in and the
        // run lets the list lay it out.
        if (day < list.getFirstVisiblePosition() || day > list.getLastVisiblePosition()) {
            list.setSelection(day);
            Stage.run(200);
        }
        // The child index is counted from the first visible row.
        return list.getChildAt(day - list.getFirstVisiblePosition());
    }

    /** Day `day`'s periods as shown, e.g. "on 08:00-17:00 18:00-20:00" (empty periods left out). */
    static String day(RecordTimeSetActivity week, int day) throws Exception {
        View row = rowOf(week, day);
        int[][] ids = {{R.id.tv_starthour1, R.id.tv_startperiod1, R.id.tv_tohour1, R.id.tv_toperiod1},
                {R.id.tv_starthour2, R.id.tv_startperiod2, R.id.tv_tohour2, R.id.tv_toperiod2},
                {R.id.tv_starthour3, R.id.tv_startperiod3, R.id.tv_tohour3, R.id.tv_toperiod3}};
        StringBuilder s = new StringBuilder(((CheckBox) row.findViewById(R.id.cb_week)).isChecked() ? "on" : "off");
        for (int[] p : ids) {
            String[] t = new String[4];
            for (int i = 0; i < 4; i++)
                t[i] = ((TextView) row.findViewById(p[i])).getText().toString();
            // A period whose start equals its end counts as empty and is skipped, e.g.
            // 00:00-00:00.
            if (!(t[0] + t[1]).equals(t[2] + t[3]))
                s.append(' ').append(t[0]).append(':').append(t[1]).append('-').append(t[2]).append(':').append(t[3]);
        }
        return s.toString();
    }

    /** Opens period n (1-3) of a day's row in PeriodTimePicker, moves the wheels and confirms. */
    static void editPeriod(RecordTimeSetActivity week, int day, int n, int... steps) throws Exception {
        View row = rowOf(week, day);
        // The drop-down reveals the period rows before one of them is clicked.
        row.findViewById(R.id.img_drop_down).performClick();
        row.findViewById(new int[] {R.id.linearlayout1, R.id.linearlayout2, R.id.linearlayout3}[n - 1]).performClick();
        // The picker opens as a dialog, and the latest dialog is this period's.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Stage.run(200);
        int[] wheels = {R.id.pickerView1, R.id.pickerView2, R.id.pickerView3, R.id.pickerView4};
        // The wheels are start hour, start minute, end hour and end minute, and a count of zero
        // leaves a wheel alone. Minute entries are 15 apart, so 2 steps turn 17:00 into 17:30.
        for (int i = 0; i < 4; i++)
            if (steps[i] != 0)
                pick((PickerView) dialog.findViewById(wheels[i]), steps[i]);
        dialog.findViewById(R.id.ensure).performClick();
        // Confirming must close the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void alarmTimeIsReadAndSetPerWeekday() throws Exception {
        // Day 0 is off and day 1 has two periods, read below as 08:00-17:00 and 18:00-20:00.
        CameraSetActivity menu = openMenu("md_w0=none md_w1=32~67,72~79 md_w2=none md_w3=none md_w4=none md_w5=none md_w6=none");
        AlertSetActivity alert = alert(menu);
        alert.findViewById(R.id.motion_detection_timeset).performClick();
        RecordTimeSetActivity week = open(alert, RecordTimeSetActivity.class);
        Stage.run(500);
        Stage.show("alarm-time", week);
        assertEquals("off", day(week, 0));
        assertEquals("on 08:00-17:00 18:00-20:00", day(week, 1));
        editPeriod(week, 1, 1, 1, 0, 0, 2);            // start 09:00, end 17:30
        editPeriod(week, 6, 1, 6, 1, 22, 0);           // Saturday 06:15-22:00
        editPeriod(week, 6, 2, 23, 0, 24, 0);          // and 23:00-24:00
        editPeriod(week, 6, 3, 5, 0, 7, 0);            // and 05:00-07:00, over the first
        assertEquals("on 09:00-17:30 18:00-20:00", day(week, 1));
        // Saturday's third period overlaps the first and is still shown as entered.
        assertEquals("on 06:15-22:00 23:00-24:00 05:00-07:00", day(week, 6));
        week.ensureBtn.performClick();
        assertTrue(closes(week));
        assertEquals(str(R.string.record_set_success), toast());

        alert.findViewById(R.id.motion_detection_timeset).performClick();
        week = open(alert, RecordTimeSetActivity.class);
        Stage.run(500);
        assertEquals("off", day(week, 0));
        assertEquals("on 09:00-17:30 18:00-20:00", day(week, 1));
        // After saving, Saturday's overlapping 06:15-22:00 and 05:00-07:00 come back merged as
        // 05:00-22:00, leaving two periods.
        assertEquals("on 05:00-22:00 23:00-24:00", day(week, 6));
    }

    @Test
    public void recordPlanIsReadAndSet() throws Exception {
        // Only plan_w1 and plan_w0 are given, yet days 1 to 5 all read 08:00-17:00 and day 6 reads
        // off.
        CameraSetActivity menu = openMenu("plan_mode=1 plan_w1=32~67 plan_w0=none");
        RecordTimeSetActivity week = row(menu, R.id.recordSetBtn, RecordTimeSetActivity.class);
        Stage.show("record-plan", week);
        assertEquals("off", day(week, 0));
        for (int d = 1; d < 6; d++)
            assertEquals("on 08:00-17:00", day(week, d));
        assertEquals("off", day(week, 6));
        ((CheckBox) rowOf(week, 3).findViewById(R.id.cb_week)).performClick();
        // Day 3's checkbox was just cleared, so after saving only that weekday should read off.
        week.ensureBtn.performClick();
        assertTrue(closes(week));
        assertEquals(str(R.string.record_set_success), toast());

        week = row(menu, R.id.recordSetBtn, RecordTimeSetActivity.class);
        assertEquals("on 08:00-17:00", day(week, 2));
        assertEquals("off", day(week, 3));
        assertEquals("on 08:00-17:00", day(week, 5));
        assertEquals("off", day(week, 6));
    }

    @Test
    public void planModeAllDaySetsEveryDay() throws Exception {
        CameraSetActivity menu = openMenu("plan_mode=1 plan_w1=32~67 plan_w0=none");
        // The record screen is opened directly, next to the menu that openMenu left open.
        Activity record = Robolectric.buildActivity(RecordSetActivity.class).setup().get();
        record.findViewById(R.id.plan_record_btn).performClick();
        PlanModelSetActivity mode = open(record, PlanModelSetActivity.class);
        Stage.run(500);
        Stage.show("plan-mode", mode);
        // plan_mode=1 is expected to select the week option.
        assertEquals(R.id.plan_mode_week, mode.modeGroup.getCheckedRadioButtonId());
        mode.modeGroup.check(R.id.plan_mode_day);
        mode.ensureBtn.performClick();
        Intent week = shadowOf(mode).getNextStartedActivity();
        assertEquals(RecordTimeSetActivity.class.getName(), week.getComponent().getClassName());
        // Choosing by day saves nothing yet; it opens the weekly editor with "CameraSetActivity"
        // as the activity extra.
        assertEquals("CameraSetActivity", week.getStringExtra("activity"));

        record.findViewById(R.id.plan_record_btn).performClick();
        mode = open(record, PlanModelSetActivity.class);
        Stage.run(500);
        // The all-day option saves at once and closes the screen.
        mode.modeGroup.check(R.id.plan_mode_all);
        mode.ensureBtn.performClick();
        assertTrue(closes(mode));
        assertEquals(str(R.string.record_set_success), toast());
        RecordTimeSetActivity days = row(menu, R.id.recordSetBtn, RecordTimeSetActivity.class);
        // Every day then reads the full 00:00-24:00.
        for (int d = 0; d < 7; d++)
            assertEquals("on 00:00-24:00", day(days, d));
    }
}
