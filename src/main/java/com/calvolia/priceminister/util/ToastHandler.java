/*
 * Turns Messages into custom popup notifications over an activity: msg.what picks the style, and
 * the bundle keys "title" and "msg" supply the text, as ViewUtils.showToast fills them. The popup
 * styles show a centred window with an icon and, for OK_MSG only, a title; the dropdown styles
 * show a full-width coloured bar with the message. Each popup has its own Timer, which runs a
 * ClosePopupTask after 3000 ms; tapping the popup dismisses it and cancels that timer so the task
 * never runs.
 */
package com.calvolia.priceminister.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvolia.priceminister.R;

import java.util.Timer;
import java.util.TimerTask;

public class ToastHandler extends Handler
{

    /**
     * Values of Message.what read by handleMessage; any other value matches no case and nothing is
     * shown.
     */
    public static final int ERROR_MSG = 0;

    public static final int OK_MSG = 1;

    public static final int OK_MSG_GREEN_BACKGROUND = 2;

    public static final int FAIL_MSG = 3;

    public static final int ERROR_MSG_RED_BACKGROUND = 4;

    private Activity hostActivity;

    public ToastHandler(Activity activity)
    {
        this.hostActivity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // The title is read for every message, but only the OK_MSG case displays it.
        String title = msg.getData().getString("title");
        String message = msg.getData().getString("msg");
        switch (msg.what)
        {
            case ERROR_MSG:
                this.createAndShowPopupToast(message, title, R.drawable.icon_fail, false);
                break;
            case OK_MSG:
                this.createAndShowPopupToast(message, title, R.drawable.icon_ok, true);
                break;
            case OK_MSG_GREEN_BACKGROUND:
                this.createAndShowDropdownToast(message, R.layout.custom_green_toast);
                break;
            case FAIL_MSG:
                this.createAndShowPopupToast(message, title, R.drawable.icon_fail2, false);
                break;
            case ERROR_MSG_RED_BACKGROUND:
                this.createAndShowDropdownToast(message, R.layout.custom_red_toast);
                break;

        }
    }

    private void createAndShowPopupToast(String message, String title, int icon, boolean showTitle)
    {
        LayoutInflater inflater = this.hostActivity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) this.hostActivity
                .findViewById(R.id.toast_root));

        // A focusable popup sized to its content; being focusable lets it receive the tap that
        // dismisses it.
        final PopupWindow pw = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);

        final Timer timer = new Timer();

        layout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                pw.dismiss();

                // Cancelling stops the pending ClosePopupTask and ends the timer's thread, so it
                // does not outlive a manual dismiss.
                timer.cancel();
            }
        });

        TextView txtMsg = (TextView) layout.findViewById(R.id.txtMsg);
        txtMsg.setText(message);
        TextView txtTitle = (TextView) layout.findViewById(R.id.txtTitle);

        if (showTitle)
        {
            txtTitle.setText(title);
            txtTitle.setVisibility(View.VISIBLE);
        }
        else
        {
            // GONE rather than INVISIBLE, so a hidden title takes no space in the layout.
            txtTitle.setVisibility(View.GONE);
        }

        ImageView imgIcon = (ImageView) layout.findViewById(R.id.imgIcon);
        imgIcon.setImageDrawable(this.hostActivity.getResources().getDrawable(icon));

        pw.setAnimationStyle(android.R.style.Animation_Toast);

        pw.setTouchable(true);
        // Centred vertically in the activity's window with no offset.
        pw.showAtLocation(layout, Gravity.CENTER_VERTICAL, 0, 0);

        // The popup closes itself 3000 ms after being shown unless it is tapped first.
        timer.schedule(new ClosePopupTask(pw, timer), 3000);
    }

    private void createAndShowDropdownToast(String message, int resource)
    {
        LayoutInflater inflater = this.hostActivity.getLayoutInflater();
        View layout = inflater.inflate(resource, (ViewGroup) this.hostActivity.findViewById(R.id.toast_root));

        // FILL_PARENT width makes the coloured bar span the window, unlike the content-sized popup
        // style.
        final PopupWindow pw = new PopupWindow(layout, WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);

        final Timer timer = new Timer();

        layout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                pw.dismiss();

                timer.cancel();
            }
        });

        // Set the text
        TextView txtMsg = (TextView) layout.findViewById(R.id.txtMsg);
        txtMsg.setText(message);

        pw.setAnimationStyle(android.R.style.Animation_Toast);

        pw.setTouchable(true);
        pw.showAsDropDown(layout, 0, 0);

        // Same 3000 ms lifetime and tap behaviour as the popup style.
        timer.schedule(new ClosePopupTask(pw, timer), 3000);
    }

    /**
     * Closes one popup and ends its timer's thread. Exceptions from dismiss are ignored, so a popup
     * already closed by a tap causes no error.
     */
    class ClosePopupTask extends TimerTask
    {

        private PopupWindow pw;
        private Timer timer;

        public ClosePopupTask(PopupWindow pw, Timer timer)
        {
            this.pw = pw;
            this.timer = timer;
        }

        @Override
        public void run()
        {
            // The timer's thread may not touch the window: the close runs on the activity's main thread.
            if (Looper.myLooper() != Looper.getMainLooper())
            {
                // The task does not repeat, so the timer can be cancelled here; the task then
                // reposts itself to the main thread, where the check passes and the dismiss runs.
                this.timer.cancel();
                hostActivity.runOnUiThread(this);
                return;
            }
            try
            {
                this.pw.dismiss();
                this.pw = null;
            }
            catch (Exception e)
            {
            }
        }
    }
}
