/*
 * Confirmation dialog built from the dialog_inquiry layout. The constructor binds the message and
 * both buttons. The setters give each button its label and click action and return the dialog, so
 * calls can be chained.
 */
package com.caltario.shop.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.caltario.shop.R;

/**
 * 询问对话框：一条消息，确定与取消两个按钮
 */
public class InquiryDialog extends Dialog {

    private final TextView messageView;
    private final Button yesButton;
    private final Button noButton;

    public InquiryDialog(Context context) {
        super(context);
        // The content view must be set before findViewById, or the three fields would be null.
        setContentView(R.layout.dialog_inquiry);
        messageView = findViewById(R.id.message);
        yesButton = findViewById(R.id.yes);
        noButton = findViewById(R.id.no);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public InquiryDialog setNoOnclickListener(String text, onNoOnclickListener listener) {
        noButton.setText(text);
        // The listener runs on each click and nothing here dismisses the dialog, so dismissal is
        // left to the listener; DeviceTest expects either button to dismiss it. A null listener
        // fails only when the button is clicked.
        noButton.setOnClickListener(v -> listener.onNoClick());
        return this;
    }

    public InquiryDialog setYesOnclickListener(String text, onYesOnclickListener listener) {
        yesButton.setText(text);
        yesButton.setOnClickListener(v -> listener.onYesClick());
        return this;
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }
}
