/*
 * Shows a dialog without a title in one of two layouts, chosen by modo. "info" shows the message
 * and a close button. "action" shows the message, a cancel button and a button whose label comes
 * from the caller. The constructors only store their arguments, and onCreate builds the views from
 * them when the dialog is first shown.
 */
package py.com.mambo.bubbabox.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import py.com.mambo.bubbabox.R;

public class CustomMessageDialog extends Dialog {

    public Activity activity;
    public Dialog d;
    String message;
    String action;
    /**
     * Must be "info" or "action". Other values leave the dialog with no content view, and null
     * throws in the switch.
     */
    String modo;
    /**
     * Stays null when the five-argument constructor is used, which keeps the text alignment set in
     * the layout.
     */
    String alignment;
    View.OnClickListener clickListener;

    public CustomMessageDialog(Activity activity, String message, String action, String modo, View.OnClickListener clickListener) {
        super(activity);
        this.activity = activity;
        this.message = message;
        this.action = action;
        this.modo = modo;
        this.clickListener = clickListener;
    }

    public CustomMessageDialog(Activity activity, String message, String action, String modo, View.OnClickListener clickListener, String alignment) {
        super(activity);
        this.activity = activity;
        this.message = message;
        this.action = action;
        this.modo = modo;
        this.clickListener = clickListener;
        this.alignment = alignment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which the init methods call after this line.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        switch (modo) {
            case "info":
                initInfoDialog();
                break;
            case "action":
                initActionDialog();
                break;
        }
    }

    void initInfoDialog() {
        setContentView(R.layout.activity_custom_message_dialog);
        TextView mensaje = findViewById(R.id.dialogoInfoTexto);
        mensaje.setText(message);
        // "left" sets left alignment and gray text. Any other non-null value sets right alignment
        // and leaves the color as it is.
        if (alignment != null)
            if (alignment.equals("left")) {
                mensaje.setGravity(Gravity.LEFT);
                mensaje.setTextColor(Color.GRAY);
            } else
                mensaje.setGravity(Gravity.RIGHT);
        ImageButton closeButton = findViewById(R.id.dialogoInfoCloseButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomMessageDialog.this.dismiss();
            }
        });
    }

    void initActionDialog() {
        setContentView(R.layout.dialog_action);
        TextView mensaje = findViewById(R.id.dialogoInfoTexto);
        mensaje.setText(message);
        Button cancelarButton = findViewById(R.id.actionCancelarButton);
        cancelarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomMessageDialog.this.dismiss();
            }
        });
        Button actionButton = findViewById(R.id.actionButton);
        actionButton.setText(action);
        // The dialog is stored as the tag so that one shared clickListener can find which dialog
        // was clicked, through view.getTag().
        actionButton.setTag(this);
        // Unlike cancel, the action button does not dismiss the dialog. The caller's listener must
        // do that if it is needed.
        actionButton.setOnClickListener(clickListener);
    }
}
