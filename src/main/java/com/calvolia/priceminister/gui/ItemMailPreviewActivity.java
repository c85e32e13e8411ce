/*
 * Shows a read-only preview of one mail, which it reads from the application-wide preview slot
 * rather than from the intent. It fills the sender, recipient, date, subject and body views, then
 * adjusts the header by status. For a sent mail the other party is the recipient and a blue arrow
 * is shown. For a read or unread mail the other party is the sender, written into the same
 * recipient view, with a yellow arrow. When that party equals a fixed name string, a logo image
 * replaces the text. Any other status keeps the layout's default visibility and arrow.
 */
package com.calvolia.priceminister.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvolia.priceminister.API;
import com.calvolia.priceminister.R;
import com.calvolia.priceminister.item.Mail;
import com.calvolia.priceminister.util.PriceMinisterApplication;

public class ItemMailPreviewActivity extends Activity {

    private Mail mail;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_preview_mail_activity);

        // The caller must store the mail in the application singleton before starting this
        // activity, because nothing else supplies it.
        mail = PriceMinisterApplication.getInstance().getMailPreview();

        final TextView tvSender = (TextView) findViewById(R.id.tvSender);
        tvSender.setText(getString(R.string.you));

        final TextView tvRecipient = (TextView) findViewById(R.id.tvRecipient);
        tvRecipient.setText(mail.getRecipient());

        final TextView tvDate = (TextView) findViewById(R.id.tvDate);
        tvDate.setText(mail.getSendDate());

        final TextView tvObject = (TextView) findViewById(R.id.tvObject);
        tvObject.setText(mail.getObject());

        final TextView tvContent = (TextView) findViewById(R.id.tvContent);
        tvContent.setText(mail.getContent());

        final ImageView imgArrow = (ImageView) findViewById(R.id.imgArrow);
        final ImageView imgPriceLogo = (ImageView) findViewById(R.id.imgPriceLogo);

        // Only the sent, read and unread status constants change the header, and each mail gets
        // one branch.
        if (mail.getStatus().equals(API.MAIL_STATUS_SENT)) {
            if (mail.getRecipient().equals("PriceMinister")) {
                tvRecipient.setVisibility(View.GONE);
                imgPriceLogo.setVisibility(View.VISIBLE);
            } else {
                imgPriceLogo.setVisibility(View.GONE);
                tvRecipient.setVisibility(View.VISIBLE);
                tvRecipient.setText(mail.getRecipient());
            }

            tvSender.setText(getString(R.string.you));
            imgArrow.setImageDrawable(getResources().getDrawable(R.drawable.blue_arrow2x));

        } else if (mail.getStatus().equals(API.MAIL_STATUS_READ) || mail.getStatus().equals(API.MAIL_STATUS_UNREAD)) {
            // For incoming mail the other party is the sender, but it is shown in tvRecipient, so
            // tvSender keeps the "you" label in both directions.
            if (mail.getSender().equals("PriceMinister")) {
                tvRecipient.setVisibility(View.GONE);
                imgPriceLogo.setVisibility(View.VISIBLE);
            } else {
                imgPriceLogo.setVisibility(View.GONE);
                tvRecipient.setVisibility(View.VISIBLE);
                tvRecipient.setText(mail.getSender());
            }

            tvSender.setText(getString(R.string.you));
            imgArrow.setImageDrawable(getResources().getDrawable(R.drawable.yellow_arrow2x));
        }
    }
}
