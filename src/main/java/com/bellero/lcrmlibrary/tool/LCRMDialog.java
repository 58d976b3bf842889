/*
 * Fills a caller-supplied Dialog with the shared alert layout and sets the message, the button
 * wording and an optional icon chosen by an integer type, then shows it. The confirm button
 * dismisses the dialog before passing the click on to the caller's listener, if one was given.
 */
package com.bellero.lcrmlibrary.tool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellero.lcrmlibrary.R;

public class LCRMDialog {

	    /**
	     * type 0 hides the image and 1, 2 and 3 each show a different drawable; any other value
	     * leaves the image as the layout defines it. l may be null, in which case the button only
	     * dismisses.
	     */
	    public static void buildAlertDialog(Context context, final Dialog dialog, int type, String msg, String name, final View.OnClickListener l) {

	        LayoutInflater inflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	        View layout = inflater.inflate(R.layout.view_message_alert, null);

	        // MATCH_PARENT in both directions makes the alert layout fill the dialog window.
	        dialog.setContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
	                RelativeLayout.LayoutParams.MATCH_PARENT));

	        RelativeLayout btnConfirm = (RelativeLayout) layout.findViewById(R.id.btn_ok);
	        TextView tvAlertMsg = (TextView) layout.findViewById(R.id.alert_msg);
                TextView tvAlertBtn = (TextView) layout.findViewById(R.id.btn_wording);
	        ImageView img = (ImageView) layout.findViewById(R.id.alert_img);
	        tvAlertMsg.setText(msg);
                tvAlertBtn.setText(name);

	        if(type == 0){
	            img.setVisibility(View.GONE);
	        }else if(type == 1){
	            img.setVisibility(View.VISIBLE);
	            img.setImageResource(R.drawable.alert3_no);
	        }else if(type == 2){
	            img.setVisibility(View.VISIBLE);
	            img.setImageResource(R.drawable.alert4_yes);
	        }else if(type == 3){
                    img.setVisibility(View.VISIBLE);
                    img.setImageResource(R.drawable.message4);
                }

	        btnConfirm.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                // Dismissal happens before l runs, so the listener is called with this dialog
	                // already closed.
	                dialog.dismiss();
	                if (l != null) {
	                    l.onClick(v);
	                }
	            }
	        });

	        // A reply that arrives after back has closed the screen has no window to show in.
	        if (!(context instanceof Activity) || !((Activity) context).isFinishing())
	            dialog.show();
	    }

}
