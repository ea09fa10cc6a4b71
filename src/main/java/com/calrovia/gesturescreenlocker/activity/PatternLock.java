/*
 * Lets the user draw a pattern to set, change or remove the stored lock pattern, with the flow
 * chosen by the "task" intent extra. The pattern lives in Prefs under "mainpass", and candidate
 * patterns are written there before they are confirmed. The draw callback, the OK text and the
 * cancel and confirm buttons move through a small state machine driven by awaitingConfirm and
 * okOnMatch. A finished flow returns RESULT_OK with an extra named after the task. Back press
 * restores "mainpass".
 */
package com.calrovia.gesturescreenlocker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calrovia.gesturescreenlocker.R;
import com.calrovia.gesturescreenlocker.util.Prefs;
import com.calrovia.gesturescreenlocker.view.Lock9View;

public class PatternLock extends Activity
{

    protected Lock9View lockView;
    /**
     * True once cancelButton has saved a first draw as the candidate; a non-matching draw while
     * true throws the candidate away and restarts.
     */
    private boolean awaitingConfirm = false;
    /**
     * Stays true until the OK text is tapped; it picks between offering OK and offering confirm
     * after a correct draw, and guides onBackPressed.
     */
    boolean okOnMatch = true;
    /**
     * The latest draw; cancelButton saves exactly this value.
     */
    String pattern;
    Button cancelButton;
    Button confirmButton;
    /**
     * Snapshot of "mainpass" taken at start, used by onBackPressed to undo edits.
     */
    String mainPass;
    TextView okText,headText;

    @Override
    public void onBackPressed() {
        // Leaving by back restores "mainpass". Until OK has started a change, or while it is
        // empty, the value read in onCreate is written back; otherwise, with a new pattern not
        // yet confirmed, the value from "backup" is.
        super.onBackPressed();

        // Example: in a change, the user taps OK and saves a new candidate, so okOnMatch is false
        // and "mainpass" is not empty; back then restores "backup". In the enable flow okOnMatch
        // stays true, so back discards any saved candidate.
        if (okOnMatch || Prefs.getString(PatternLock.this, "mainpass", "").equals("")) {

            Prefs.putString(PatternLock.this, "mainpass", mainPass);

        } else {

            Prefs.putString(PatternLock.this, "mainpass", Prefs.getString(PatternLock.this, "backup", ""));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pattern_lock);

        cancelButton = (Button)findViewById(R.id.cencel);
        lockView = new Lock9View(this);
        lockView = (Lock9View) findViewById(R.id.lock_9_view);
        confirmButton = (Button)findViewById(R.id.confirm);
        okText = (TextView)findViewById(R.id.ok);
        headText = (TextView)findViewById(R.id.texthead);

        mainPass = Prefs.getString(this,"mainpass","");

        // Read once and final so the callbacks can use it; only "disable" and "change" alter the
        // header.
        final String task = getIntent().getStringExtra("task");

        if(task.equalsIgnoreCase("disable")){

            headText.setText("Draw To Disable");
        }else if(task.equalsIgnoreCase("change")){

            headText.setText("Draw To Change");
        }

        lockView.setCallBack(new Lock9View.PatternCallback()
        {
            @Override
            public void onPatternDetected(String pattern)
            {
                PatternLock.this.pattern = pattern;

                // Each draw first hides all three controls, so only the branch taken for this draw
                // can show one again.
                okText.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);


                // Checked before any task logic, e.g. a three-character pattern is always
                // rejected.
                if (pattern.length()<4){

                    Toast.makeText(PatternLock.this, "Please Draw Atlist 4 Characters", Toast.LENGTH_SHORT)
                            .show();
                }else{

                    if(task.equalsIgnoreCase("disable")){


                        // With no stored pattern, the disable task ignores every draw.
                        if(!Prefs.getString(PatternLock.this, "mainpass", "").equals("")){

                            if (pattern.equals(Prefs.getString(PatternLock.this, "mainpass", ""))) {

                                Log.e("disable","avuuu");
                                // Clearing both "onstart" and "mainpass" removes the lock before
                                // returning disable=yes to the caller.
                                Prefs.putString(getApplicationContext(),"onstart","");
                                Prefs.putString(PatternLock.this, "mainpass", "");
                                Intent intent = new Intent();
                                intent.putExtra("disable","yes");
                                setResult(RESULT_OK, intent);
                                PatternLock.this.finish();
                            }
                            else {
                                Toast.makeText(PatternLock.this, "Try Again...", Toast.LENGTH_SHORT)
                                        .show();
                            }

                        }


                    }else if (task.equalsIgnoreCase("enable")) {


                        if (pattern.length() >= 4) {


                            // A draw equal to the saved candidate (or an already stored pattern)
                            // offers confirm.
                            if (Prefs.getString(PatternLock.this, "mainpass", "").equals(pattern)) {


                                confirmButton.setVisibility(View.VISIBLE);

                            } else if (awaitingConfirm) {

                                // Example: the candidate is saved, then a different second draw
                                // clears "mainpass" and awaitingConfirm, so the user starts from
                                // the first draw again.
                                Prefs.putString(PatternLock.this, "mainpass", "");

                                Toast.makeText(PatternLock.this, "Pattern Mismatch...", Toast.LENGTH_SHORT)
                                        .show();
                                cancelButton.setVisibility(View.GONE);


                                headText.setText("Draw Pattern");
                                awaitingConfirm = false;

                            } else {

                                // A first draw with nothing to match shows cancelButton, which
                                // saves it as the candidate.
                                cancelButton
                                        .setVisibility(View.VISIBLE);
                            }
                        } else {

                            Toast.makeText(PatternLock.this, "Please Draw Atlist 4 Characters", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }else{

                        // Any task other than disable or enable: the stored pattern must be drawn
                        // before anything can change.
                        if(!Prefs.getString(PatternLock.this, "mainpass", "").equals("")) {

                            if (pattern.equals(Prefs.getString(PatternLock.this, "mainpass", ""))) {


                                // Before OK is tapped, a correct draw offers OK; after OK and a
                                // saved candidate, drawing the candidate again offers confirm.
                                if (okOnMatch) {

                                    okText.setVisibility(View.VISIBLE);

                                } else {

                                    confirmButton.setVisibility(View.VISIBLE);
                                }
                            } else {

                                Toast.makeText(PatternLock.this, "Try Again...", Toast.LENGTH_SHORT)
                                        .show();
                            }

                        }else {


                            // With nothing stored, this is the same two-draw set-and-confirm
                            // sequence as the enable task.
                            if (Prefs.getString(PatternLock.this, "mainpass", "").equals(pattern))
                            {

                                confirmButton.setVisibility(View.VISIBLE);

                            } else if (awaitingConfirm) {

                                Prefs.putString(PatternLock.this, "mainpass", "");

                                Toast.makeText(PatternLock.this, "Pattern Mismatch...", Toast.LENGTH_SHORT)
                                        .show();
                                cancelButton.setVisibility(View.GONE);


                                headText.setText("Draw Pattern");
                                awaitingConfirm = false;

                            } else {

                                cancelButton
                                        .setVisibility(View.VISIBLE);
                            }

                        }
                    }
                }
            }
        });




        okText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Starts a change by moving the current pattern to "backup" and clearing
                // "mainpass", so the next draws go through the empty-pattern sequence.
                okOnMatch = false;
                okText.setVisibility(View.GONE);
                headText.setText("Draw New Pattern");
                Prefs.putString(PatternLock.this, "backup",Prefs.getString(PatternLock.this,"mainpass",""));
                Prefs.putString(PatternLock.this, "mainpass","");
                Toast.makeText(PatternLock.this, "draw a new pattern", Toast.LENGTH_SHORT).show();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // The candidate goes straight into "mainpass" so the confirmation draw is checked
                // by plain equality.
                Prefs.putString(PatternLock.this, "mainpass",pattern);
                cancelButton.setVisibility(View.GONE);
                awaitingConfirm=true;
                headText.setText("Confirm Pattern");
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {


                // "onstart" becomes "pattern" only here; the disable path clears it.
                Prefs.putString(PatternLock.this,"onstart","pattern");

                // "enable" returns enable=yes; every other task returns change=yes.
                if(task.equalsIgnoreCase("enable")) {
                    Intent intent = new Intent();
                    intent.putExtra("enable","yes");
                    setResult(RESULT_OK, intent);
                    PatternLock.this.finish();
                }else{

                    Intent intent = new Intent();
                    intent.putExtra("change","yes");
                    setResult(RESULT_OK, intent);
                    PatternLock.this.finish();
                }

            }
        });

    }

}
