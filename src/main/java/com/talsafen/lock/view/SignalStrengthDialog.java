/*
 * Dialog fragment whose fields hold three radio buttons, their radio group and a setup button;
 * SignalStrengthDialog_ViewBinding fills these fields and routes the setup button's clicks to
 * onClick.
 */
package com.talsafen.lock.view;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

@SuppressLint("ValidFragment")
public class SignalStrengthDialog extends DialogFragment {
    RadioButton rbH;
    RadioButton rbM;
    RadioButton rbL;
    RadioGroup rbGroup;
    Button btnSetup;





    public void onClick() {
        throw new NullPointerException();
    }
}
