/*
 * Turns SetRecovery's callback into an activity result. The type decides the outcome.
 * "switch_mode" and "challenge" return only a flag. "enable" also saves the value under "recovery"
 * and shows a toast. Any other type saves the value and returns change=yes.
 */
package com.calrovia.gesturescreenlocker.activity;

import android.content.Intent;
import android.widget.Toast;

import com.calrovia.gesturescreenlocker.util.Prefs;
import com.calrovia.gesturescreenlocker.pinlock.SetRecovery;

public class RecoveryPasswordActivity extends SetRecovery{

    @Override
    public void onRecoverySet(String value, String type) {

        if (type.equalsIgnoreCase("switch_mode")){

            Intent intent=new Intent();
            intent.putExtra("switch_mode","yes");
            setResult(RESULT_OK,intent);
            finish();
        }
        else if (type.equalsIgnoreCase("challenge")){

            Intent intent=new Intent();
            intent.putExtra("challenge","yes");
            setResult(RESULT_OK,intent);
            finish();
        }
        else if(type.equalsIgnoreCase("enable")){

            Prefs.putString(this,"recovery",value);
            Toast.makeText(this,"Master Password has been set",Toast.LENGTH_SHORT).show();

            Intent intent=new Intent();
            intent.putExtra("enable","yes");
            setResult(RESULT_OK,intent);
            finish();

        }
        else{
            // The fallback branch stores the value without a toast, unlike "enable".
            Prefs.putString(this,"recovery",value);
            Intent intent=new Intent();
            intent.putExtra("change","yes");
            setResult(RESULT_OK,intent);
            finish();
        }
    }
}
