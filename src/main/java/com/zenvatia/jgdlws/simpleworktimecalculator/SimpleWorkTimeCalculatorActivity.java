/*
 * Computes net working time from a start and an end time of day, minus a pause and plus extra
 * minutes read from the default shared preferences. It shows the result three ways: decimal hours,
 * total minutes and h:mm. The start and end fields begin at 6:00 and 14:00, and each picker dialog
 * writes its field and then calls wylicz to recompute. onCreate, onPause and onResume read the
 * preferences into addTime and the pause field before recomputing. addTime is shared state that
 * wylicz, wylicz3 and setEventuelleText read, so it must be set before they run.
 */
package com.zenvatia.jgdlws.simpleworktimecalculator;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class SimpleWorkTimeCalculatorActivity extends AppCompatActivity {

    /**
     * Request code for opening SettingsActivity; onActivityResult only forwards to super, so the
     * code is never checked.
     */
    private static final int RESULT_SETTINGS = 1;
    /**
     * Extra minutes parsed from "settings_additional_time" (default "0"). A non-numeric stored
     * value makes Long.parseLong throw NumberFormatException, which none of the ParseException
     * handlers catch.
     */
    Long addTime;
    @Override


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_work_time_calculator);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The pause defaults to "15" minutes when the preference is unset; it is stored as text
        // and parsed later by wylicz.
        String pauseSetting = sharedPref.getString("settings_pause", "15");
        addTime = Long.parseLong( sharedPref.getString("settings_additional_time", "0") );



        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final EditText edStartTime = findViewById(R.id.StartTime);
        edStartTime.setText("6:00");
        // TYPE_NULL keeps the soft keyboard away, so the times change only through the
        // TimePickerDialog opened by the click listeners below.
        edStartTime.setInputType(InputType.TYPE_NULL);
        final EditText edEndTime = findViewById(R.id.EndTime);
        edEndTime.setText("14:00");
        edEndTime.setInputType(InputType.TYPE_NULL);
        final EditText edPause = findViewById(R.id.pausa);

        edPause.setText(pauseSetting);

        try {
            // First result with the defaults: 6:00 to 14:00 is 480 min, minus a 15 min pause plus
            // 0 gives 465 min, shown as 7.75, "465 " and "7:45".
            wylicz();
        } catch (ParseException pe) {
            pe.printStackTrace();
        }

        edStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the current clock time, not at the field's value; the final
                // true argument selects 24-hour mode.
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(SimpleWorkTimeCalculatorActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Zero-padded hours and minutes, so 7 and 5 become "07:05", which the
                        // "kk:mm" parser in wylicz accepts.
                        String frmString = String.format("%1$02d:%2$02d", selectedHour, selectedMinute);
                        edStartTime.setText(frmString);
                        try {
                            wylicz();
                        } catch (ParseException pe) {
                            pe.printStackTrace();
                        }
                    }
                }, hour, minute, true);

                mTimePicker.show();
            }


        });

        edEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(SimpleWorkTimeCalculatorActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Same format as the start field, and the result is recomputed from both
                        // fields right away.
                        String frmString = String.format("%1$02d:%2$02d", selectedHour, selectedMinute);
                        edEndTime.setText(frmString);
                        try {
                            wylicz();
                        } catch (ParseException pe) {
                            pe.printStackTrace();
                        }
                    }
                }, hour, minute, true);

                mTimePicker.show();
            }


        });

        edPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                final Dialog npDialog = new Dialog(SimpleWorkTimeCalculatorActivity.this);
                npDialog.setTitle(R.string.dialog_np_title);
                npDialog.setContentView(R.layout.number_picker_dialog);
                Button setBtn = npDialog.findViewById(R.id.np_button_ok);
                Button cnlBtn = npDialog.findViewById(R.id.np_button_cancel);
                final NumberPicker numberPicker = npDialog.findViewById(R.id.np_picker);
                // The 13 positions 0..12 are labelled 0, 5, ... 60 by the display values built
                // below.
                numberPicker.setMaxValue(12);
                numberPicker.setMinValue(0);
                // picker positions are shown as pause lengths in 5-minute steps
                String[] valueSet = new String[numberPicker.getMaxValue() + 1];
                for (int i = numberPicker.getMinValue(); i < valueSet.length; i++) {
                    valueSet[i] = String.valueOf(i * 5);
                }

                // With wrapping off, scrolling stops at 0 and 60 instead of jumping from one end
                // to the other.
                numberPicker.setWrapSelectorWheel(false);
                numberPicker.setDisplayedValues(valueSet);
                numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                    }
                });
                setBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Converts the position back to minutes, so position 3 writes "15". The
                        // result is recomputed before the dialog closes.
                        edPause.setText(Integer.valueOf(numberPicker.getValue() * 5).toString());
                        try {
                            wylicz();
                        } catch (ParseException pe) {
                            pe.printStackTrace();
                        }

                        npDialog.dismiss();
                    }
                });

                // Cancel closes the dialog and leaves the pause field as it was.
                cnlBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        npDialog.dismiss();
                    }
                });
                npDialog.show();


            }

        });

        Button btnKoniec = findViewById(R.id.btnKoniec);

        // Asks for confirmation; only the positive button finishes the activity.
        btnKoniec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertWindow = new AlertDialog.Builder(SimpleWorkTimeCalculatorActivity.this);
                alertWindow.setTitle(R.string.dialog_quit_title);
                alertWindow.setMessage(R.string.dialog_quit_message);
                alertWindow.setNegativeButton(
                        R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }
                );
                alertWindow.setPositiveButton(
                        R.string.yes,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SimpleWorkTimeCalculatorActivity.this.finish();
                            }
                        }
                );
                alertWindow.show();

            }
        });

    }

@Override
public void onPause() {
    super.onPause();
    // Writes the stored pause setting back into the field, replacing any value picked in the
    // dialog, and then recomputes.
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

    String pauseSetting = sharedPref.getString("settings_pause", "15");
    addTime = Long.parseLong( sharedPref.getString("settings_additional_time", "0") );

    final EditText edPause = findViewById(R.id.pausa);
    edPause.setText(pauseSetting);

    try {
        wylicz();
    } catch (ParseException pe) {
        pe.printStackTrace();
    }

}
    @Override
    public void onResume() {
        super.onResume();
        // Runs again after returning from SettingsActivity, so changed settings reach addTime, the
        // pause field and the results here.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String pauseSetting = sharedPref.getString("settings_pause", "15");
        addTime = Long.parseLong( sharedPref.getString("settings_additional_time", "0") );

        final EditText edPause = findViewById(R.id.pausa);
        edPause.setText(pauseSetting);

        try {
            wylicz();
        } catch (ParseException pe) {
            pe.printStackTrace();
        }

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_simple_work_time_calculator, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The settings item starts SettingsActivity; any other item is handled by the superclass.
        if(item.getItemId()==R.id.action_settings) {
            Intent i = new Intent(this, SettingsActivity.class);
            startActivityForResult(i, RESULT_SETTINGS);

        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Nothing is read from the settings result; onResume refreshes the values when this activity
     * returns to the foreground.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Computes the same three results as wylicz, but by splitting the "H:mm" texts on ':' and
     * doing arithmetic on hours and minutes, without date parsing.
     */
    public void wylicz3() {
        EditText tvStrStart = findViewById(R.id.StartTime);
        EditText tvStrEnd = findViewById(R.id.EndTime);
        EditText tvStrPause = findViewById(R.id.pausa);

        String strStart = tvStrStart.getText().toString();
        String strEnd = tvStrEnd.getText().toString();
        String strPause = tvStrPause.getText().toString();

        String[] start = strStart.split(":",0);
        String[] end = strEnd.split(":",0);

        int godzinaStart = Integer.parseInt(start[0]);
        int minutaStart = Integer.parseInt(start[1]);
        int godzinaEnd = Integer.parseInt(end[0]);
        int minutaEnd = Integer.parseInt(end[1]);

        int minutaPause = Integer.parseInt(strPause);

        // Minute part first, e.g. 6:50 to 14:10 with a 15 min pause gives 10 - 50 - 15 + 0 = -55.
        Long razemMinuty = minutaEnd - minutaStart - minutaPause + addTime;

        // A borrow takes one hour from the end, so -55 becomes 5 and the end hour becomes 13.
        if (razemMinuty<0) {
            godzinaEnd--;
            razemMinuty+=60;
        }

        // A carry adds one hour and keeps the remainder, so 75 becomes 15 and the end hour goes up
        // by one.
        if (razemMinuty>=60) {
            godzinaEnd++;
            razemMinuty=razemMinuty % 60;
        }

        int intDiff = godzinaEnd-godzinaStart;

        // An end hour before the start hour means midnight was crossed: 22 to 6 gives -16 + 24 =
        // 8.
        if (godzinaEnd<godzinaStart)
            intDiff=intDiff+24;

        double doubleDiff = intDiff + razemMinuty /60.0;
        String razemGodziny = String.format("%d:%02d", intDiff, razemMinuty );
        // Total minutes from the example: 5 + 7 * 60 = 425, which matches 440 min of span minus
        // 15.
        razemMinuty=razemMinuty+intDiff*60;

        DecimalFormat df = new DecimalFormat("#.##");
        TextView tmpDecimal = findViewById(R.id.result_decimal);
        tmpDecimal.setText(df.format(doubleDiff));
        TextView tmpMinuty = findViewById(R.id.result_minute);
        tmpMinuty.setText(razemMinuty + " ");
        TextView tmpGodziny = findViewById(R.id.result_hhmm);
        tmpGodziny.setText(razemGodziny);
        setEventuelleText();
    }

    public void wylicz() throws ParseException {
        EditText tvStrStart = findViewById(R.id.StartTime);
        EditText tvStrEnd = findViewById(R.id.EndTime);
        EditText tvStrPause = findViewById(R.id.pausa);

        // The pause text is converted to milliseconds. An empty or non-numeric field throws
        // NumberFormatException, which the ParseException handler does not catch.
        Long longPause = Long.parseLong(tvStrPause.getText().toString()) *60L*1000L;
        Long longAddTime= addTime*60L*1000L;

        // "kk" is the 1-24 hour pattern. SimpleDateFormat parses leniently by default, so both
        // "6:00" and "06:00" parse, onto the same epoch day in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("kk:mm");

        try {
            Date t1 = format.parse(tvStrStart.getText().toString());
            Date t2 = format.parse(tvStrEnd.getText().toString());

            // For example, 22:00 to 06:00 moves the end to the next day, giving 8 h. Equal times
            // stay at 0, not 24 h.
            if(t2.getTime()<t1.getTime()) { // dodajemy a dobę gdy godzina końcowa jest mniejsza od startowej.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(t2);
                calendar.add(Calendar.DATE, 1);
                t2 = calendar.getTime();
            }
            // Net milliseconds: span plus extra minutes minus pause, all in the same unit.
            long diff = t2.getTime() - t1.getTime() + longAddTime - longPause;

            Long Minuty = TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS);
            // Both conversions truncate. 460 min gives 7 hours and a remainder of 40, shown as
            // 7.67 and "7:40".
            Long Godziny = TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS);
            // The remainder below 60 fills the minutes slot of both the decimal and the h:mm
            // display.
            Long restMinute = Minuty%60L;
            double doubleTime = Godziny +  restMinute / 60.0;

            // "#.##" gives at most two decimals and drops trailing zeros, so 8 hours shows "8" and
            // 7 h 40 min shows "7.67".
            DecimalFormat df = new DecimalFormat("#.##");
            TextView tmpDecimal = findViewById(R.id.result_decimal);
            tmpDecimal.setText(df.format(doubleTime));
            TextView tmpMinuty = findViewById(R.id.result_minute);
            tmpMinuty.setText(Minuty + " ");
            TextView tmpGodziny = findViewById(R.id.result_hhmm);
            tmpGodziny.setText(String.format("%d:%02d", Godziny, restMinute));
            setEventuelleText();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the evTime string followed by addTime only when addTime is positive. INVISIBLE hides
     * the label but keeps its space in the layout.
     */
    public void setEventuelleText() {
        TextView eventuelleText = findViewById(R.id.eventuelleText);
        String s = getResources().getString(R.string.evTime) + " " + Long.toString(addTime);

        if(addTime>0) {
            eventuelleText.setText(s);
            eventuelleText.setVisibility(TextView.VISIBLE);
        } else {
            eventuelleText.setVisibility(TextView.INVISIBLE);
        }
    }
}
