/*
 * Composes a message about a sold item and posts it through ContactWsTask to one of three
 * endpoints chosen by the "sendwho" extra: ACTION_SEND_TO_PRICEMINISTER, ACTION_SEND_TO_BUYER or
 * ACTION_CANCEL_SALE_COMMENT. The item is read from the application singleton, so the caller must
 * store it there before starting this screen. The header shows either the item and sale ids with
 * sender and recipient, or a cancellation label, together with the current time. The task result
 * comes back through onAsyncTaskComplete, which on success returns the status to the caller and
 * closes the screen.
 */
package com.calvolia.priceminister.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvolia.priceminister.API;
import com.calvolia.priceminister.R;
import com.calvolia.priceminister.item.ContactWsResponse;
import com.calvolia.priceminister.sales.Item;
import com.calvolia.priceminister.util.AsyncTaskComplete;
import com.calvolia.priceminister.util.ContactWsTask;
import com.calvolia.priceminister.util.PriceMinisterApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SendMessageActivity extends Activity implements AsyncTaskComplete {
	
	private EditText txtMsg;
	private TextView txtTitle;
	private Button btnSend;
	private Item item;
	private int sendToWho;
	private String title;
	private String mailParrentId;
	private LinearLayout llData;
	private LinearLayout llMessage;
	private TextView tvDate;
	private TextView tvItemSaleId;
	private TextView tvSender;
	private TextView tvRecipient;
	private ImageView imgPriceLogo;
	private TextView tvLbl;
	private TextView tvDate1;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_message_activity);
		
		String saleId = getIntent().getStringExtra("saleid");
		String recipient = getIntent().getStringExtra("recipient");
		title = getIntent().getStringExtra("title");
		// Read immediately, so a missing stored item fails here, before any view is set up.
		item=PriceMinisterApplication.getInstance().getSendMessageActivityItem();
		String itemId = item.getItemId();

		mailParrentId = getIntent().getStringExtra("mailparrentid");

		txtMsg=(EditText) findViewById(R.id.txtMsg);
		txtTitle=(TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(title);
		
		tvLbl=(TextView) findViewById(R.id.tvLbl);
		tvItemSaleId=(TextView) findViewById(R.id.tvItemSaleId);
		// Shown as "itemId/saleId".
		tvItemSaleId.setText(itemId+"/"+saleId);

		tvSender=(TextView) findViewById(R.id.tvSender);
		tvRecipient=(TextView) findViewById(R.id.tvRecipient);
		tvDate=(TextView) findViewById(R.id.tvDate);
		imgPriceLogo=(ImageView) findViewById(R.id.imgPriceLogo);
		tvDate1=(TextView) findViewById(R.id.tvDate1);

		llMessage=(LinearLayout) findViewById(R.id.llMesage);
		llData=(LinearLayout) findViewById(R.id.llData);
		
		btnSend=(Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Hides the keyboard before the request starts.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(txtMsg.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(txtTitle.getWindowToken(), 0);

				
					String userName=PriceMinisterApplication.getInstance().getUserName();
					String pass=PriceMinisterApplication.getInstance().getPassword();
					
					// The text is URL-encoded because each builder puts it into a query string.
					// Only the ACTION_SEND_TO_PRICEMINISTER variant also carries mailParrentId.
					// Any other sendToWho value sends nothing.
					String content=API.encodeURL(txtMsg.getText().toString());
					ContactWsTask task=new ContactWsTask(SendMessageActivity.this, SendMessageActivity.this, true);
					if(sendToWho==API.ACTION_SEND_TO_PRICEMINISTER){
						task.execute(API.getContactPriceMinisterUrl(userName, pass, item.getItemId(), mailParrentId, content));
					}else if(sendToWho==API.ACTION_SEND_TO_BUYER){
						task.execute(API.getContactUserUrl(userName, pass, item.getItemId(), content));
					}else if(sendToWho==API.ACTION_CANCEL_SALE_COMMENT){
						task.execute(API.getCancelItemUrl(userName, pass, item.getItemId(), content));
					}
			}
		});
		
		// The colon is replaced after formatting, so a time of 14:30 appears as 14h30.
		SimpleDateFormat format = new SimpleDateFormat("dd.MM - HH:mm");
		Date d = new Date();
		String date = format.format(d).replace(":", "h");
		
		// Read after the click listener is attached; the listener reads the field at click time,
		// so it sees this value.
		sendToWho = getIntent().getIntExtra("sendwho",API.ACTION_SEND_TO_PRICEMINISTER);
		
		// Cancellation mode hides the sale-data block and the ids, shows the date in tvDate1, and
		// labels the button with the title extra.
		if(sendToWho==API.ACTION_CANCEL_SALE_COMMENT){
			llData.setVisibility(View.GONE);
			llMessage.setVisibility(View.VISIBLE);
			txtMsg.setHint(R.string.cancel_sale_message_hint);
			tvLbl.setText(getString(R.string.cancel_sale_lbl));
			tvItemSaleId.setVisibility(View.GONE);
			tvDate1.setText(date);
			btnSend.setText(title);
		}else{
			llData.setVisibility(View.VISIBLE);
			llMessage.setVisibility(View.VISIBLE);
			tvLbl.setText(getString(R.string.about_sale_label));
			tvDate.setText(date);
			tvDate1.setVisibility(View.GONE);
			tvSender.setText(getString(R.string.you));
			// The recipient extra must be non-null here. When it equals this literal name, a logo
			// image replaces the text.
			if(recipient.equals("PriceMinister")){
				tvRecipient.setVisibility(View.GONE);
				imgPriceLogo.setVisibility(View.VISIBLE);
			}else{
				imgPriceLogo.setVisibility(View.GONE);
				tvRecipient.setVisibility(View.VISIBLE);
				tvRecipient.setText(recipient);
			}
		}
	}

	/**
	 * A null result or an error leaves the screen open for another try; otherwise the reply's
	 * status goes back to the caller with RESULT_OK.
	 */
	public void onAsyncTaskComplete(Object... results) {
		ContactWsResponse result=(ContactWsResponse)results[0];
		if(result!=null && result.getError()==null){
			Intent data=new Intent();
			data.putExtra("status", result.getStatus());
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
