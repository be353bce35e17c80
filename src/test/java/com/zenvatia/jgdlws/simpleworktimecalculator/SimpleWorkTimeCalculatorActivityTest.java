/*
 * Drives the calculator activity under Robolectric through its views and dialogs and checks the
 * three result views against hand-computed totals. Each test starts from a freshly set-up activity
 * showing 6:00, 14:00 and a 15-minute pause. Dialogs are found through ShadowDialog, and the main
 * looper is idled after button clicks so posted work runs before asserting. Every expected total
 * is end minus start, minus the pause, plus the extra minutes.
 */
package com.zenvatia.jgdlws.simpleworktimecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SimpleWorkTimeCalculatorActivityTest {

    private ActivityController<SimpleWorkTimeCalculatorActivity> controller;
    private SimpleWorkTimeCalculatorActivity activity;

    /**
     * Runs create, start and resume, so the default values are on screen before every test.
     */
    @Before
    public void startFromLauncher() {
        controller = Robolectric.buildActivity(SimpleWorkTimeCalculatorActivity.class).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The minute view carries one trailing space, which is appended here so callers pass bare
     * numbers.
     */
    private void assertResult(String decimal, String minutes, String hhmm) {
        assertEquals(decimal, text(R.id.result_decimal));
        assertEquals(minutes + " ", text(R.id.result_minute));
        assertEquals(hhmm, text(R.id.result_hhmm));
    }

    /**
     * The picker must open in 24-hour mode; the positive click applies the time, and idling lets
     * the recalculation run.
     */
    private void pickTime(int field, int hour, int minute) {
        activity.findViewById(field).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(picker).getIs24HourView());
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithDefaultTimesPauseAndResult() {
        assertEquals("6:00", text(R.id.StartTime));
        assertEquals("14:00", text(R.id.EndTime));
        assertEquals("15", text(R.id.pausa));
        // 14:00 minus 6:00 is 480 minutes; less the 15-minute pause this gives 465, which is 7.75
        // hours or 7:45.
        assertResult("7.75", "465", "7:45");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.eventuelleText).getVisibility());
    }

    @Test
    public void startPickerWritesPaddedTimeAndRecomputes() {
        pickTime(R.id.StartTime, 6, 40);
        assertEquals("06:40", text(R.id.StartTime));
        // 480 minus 40 minutes is 440, and less the pause 425; 425 / 60 is 7.083, shown rounded as
        // 7.08.
        assertResult("7.08", "425", "7:05");
    }

    @Test
    public void endPickerBeforeStartCrossesMidnight() {
        pickTime(R.id.StartTime, 22, 0);
        // An end before the start counts as the next day: 22:00 to 06:00 is 480 minutes, giving
        // the same result as the defaults.
        pickTime(R.id.EndTime, 6, 0);
        assertEquals("06:00", text(R.id.EndTime));
        assertResult("7.75", "465", "7:45");
    }

    @Test
    public void pauseDialogCancelKeepsAndOkWritesMinutes() {
        activity.findViewById(R.id.pausa).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.np_picker);
        assertEquals(12, picker.getMaxValue());
        assertEquals("60", picker.getDisplayedValues()[12]);
        picker.setValue(6);
        // Cancel must close the dialog without writing the value picked at index 6.
        dialog.findViewById(R.id.np_button_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("15", text(R.id.pausa));
        assertResult("7.75", "465", "7:45");

        activity.findViewById(R.id.pausa).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.np_picker)).setValue(6);
        dialog.findViewById(R.id.np_button_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("30", text(R.id.pausa));
        // Index 6 writes 30; 480 - 30 = 450 minutes, shown as 7.5 with no trailing zero.
        assertResult("7.5", "450", "7:30");
    }

    @Test
    public void quitAsksAndOnlyYesFinishes() {
        activity.findViewById(R.id.btnKoniec).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The negative answer only closes the dialog; the activity keeps running.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btnKoniec).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsChangePauseAndExtraMinutesOnReturn() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Idles before touching the toolbar menu so its items are in place when the settings
        // action is triggered.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing here lets the later resume run onResume, where the changed preferences are
        // expected to take effect.
        controller.pause();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ((EditTextPreference) settings.findPreference("settings_pause")).setText("30");
        EditTextPreference extra = (EditTextPreference) settings.findPreference("settings_additional_time");
        extra.setText("10");
        controller.resume();
        assertEquals("30", text(R.id.pausa));
        // 480 - 30 + 10 = 460 minutes, which is 7.67 hours or 7:40; a positive extra also shows
        // the note with its minutes.
        assertResult("7.67", "460", "7:40");
        TextView note = activity.findViewById(R.id.eventuelleText);
        assertEquals(View.VISIBLE, note.getVisibility());
        assertEquals(activity.getString(R.string.evTime) + " 10", note.getText().toString());

        extra.setText("-10");
        // A negative extra is still added: 480 - 30 - 10 = 440, which is 7.33 or 7:20, and the
        // note stays hidden.
        controller.pause().resume();
        assertResult("7.33", "440", "7:20");
        assertEquals(View.INVISIBLE, note.getVisibility());
    }

    @Test
    public void unparsableTimeLeavesResults() throws Exception {
        ((TextView) activity.findViewById(R.id.StartTime)).setText("later");
        // When the start text cannot be parsed, the earlier results stay on screen unchanged.
        activity.wylicz();
        assertResult("7.75", "465", "7:45");
    }

    @Test
    public void wylicz3SplitsHoursAndMinutesByHand() {
        ((TextView) activity.findViewById(R.id.StartTime)).setText("6:30");
        // 6:30 to 14:00 is 450 minutes, and less the pause 435, which is 7.25 or 7:15.
        activity.wylicz3();
        assertResult("7.25", "435", "7:15");
    }
}
