/*
 * Dialog fragment that asks the user to confirm a safety-mode choice in two taps and reports the
 * result through SafetyModeCallback. leftChosen and rightChosen record which button was tapped
 * first: the first tap only swaps the texts, and a right tap once a choice is made fires the
 * callback. The callback must be set through newInstance or setCallback before a second tap
 * reaches notifyAccept or notifyReject.
 */
package com.talsafen.lock.view;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talsafen.lock.R;

@SuppressLint("ValidFragment")
public class SafetyModeDialog extends DialogFragment {

    /*
     * 顯示安全模式資訊
     *
     */
    TextView tvTitle;
    TextView tvSubtitle;
    Button btnLeft;
    Button btnRight;
    LinearLayout layoutTimeout;


    private SafetyModeCallback callback;

    /**
     * At most one flag is true at a time: each branch that sets one clears the other, and
     * showNormal clears both.
     */
    private boolean leftChosen = false;
    private boolean rightChosen = false;



    public interface SafetyModeCallback{
        void onAccept();
        void onReject();
    }

    /**
     * The callback is kept only in a field; the arguments Bundle stays empty. A screen recreated
     * with the dialog hands it the callback again.
     */
    public static SafetyModeDialog newInstance(SafetyModeCallback callback) {
        Bundle args = new Bundle();
        SafetyModeDialog fragment = new SafetyModeDialog();
        fragment.setArguments(args);
        fragment.setCallback(callback);
        return fragment;
    }

    private void showWarning(){
        tvTitle.setText(getString(R.string.safety_alert_warning));
        tvSubtitle.setText(getString(R.string.safety_alert_w_subtitle));
        btnLeft.setText(getString(R.string.cancel));
        btnRight.setText(getString(R.string.ok));
    }

    /**
     * Resets both flags, returning to the starting state in which the next tap of either button
     * begins a new choice.
     */
    private void showNormal(){
        leftChosen = false;
        rightChosen = false;
        tvTitle.setText(getString(R.string.safety_alert_title));
        tvSubtitle.setText(getString(R.string.safety_alert_subtitle));
        btnLeft.setText(getString(R.string.safety_alert_disconnecting));
        btnRight.setText(getString(R.string.safety_alert_keep));
    }

    private void showDangerous(){
        tvTitle.setText(getString(R.string.safety_alert_dangerous));
        tvSubtitle.setText(getString(R.string.safety_alert_d_subtitle));
        btnLeft.setText(getString(R.string.cancel));
        btnRight.setText(getString(R.string.ok));
    }


    public void notifyAccept(){
        callback.onAccept();
    }

    public void setCallback(SafetyModeCallback callback) {
        this.callback = callback;
    }

    public void notifyReject(){
        callback.onReject();
    }

    /**
     * Traced: left then right shows the warning texts and then calls onAccept; right then right
     * shows the dangerous texts and then calls onReject; a left tap after either first tap resets
     * to the normal texts.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left:
                if(!leftChosen && !rightChosen) {
                    leftChosen = true;
                    rightChosen = false;
                    showWarning();
                }else{
                    showNormal();
                }
                break;
            case R.id.btn_right:
                if(!leftChosen && !rightChosen) {
                    leftChosen = false;
                    rightChosen = true;
                    showDangerous();
                }
                else if(leftChosen && !rightChosen){
                    notifyAccept();
                }
                else if(!leftChosen && rightChosen){
                    notifyReject();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_safety_mode_dialog, container, false);
        // This is requested here because DialogFragment puts the returned view into the dialog
        // only after onCreateView returns, and window features must be requested before content is
        // set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        ButterKnife.bind(this, view);
        return view;

    }


}
