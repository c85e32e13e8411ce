/*
 * Runs a two-screen sign-up form and submits it to a registration endpoint. On the first screen,
 * text watchers keep a five-slot validity array up to date and enable Continue only when every
 * slot is true, while the e-mail is checked against a regex on click. Continue copies the fields
 * into a UserData object and moves the ViewSwitcher to the second screen, where consent radio
 * groups and a terms checkbox complete the form. Create builds a URL from that object, and an
 * AsyncTask fetches and parses the XML reply, returning login and password to the caller on OK or
 * going back to the first screen with errors.
 */
package com.calvolia.priceminister.gui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.at.ATParams;
import com.calvolia.priceminister.API;
import com.calvolia.priceminister.BaseActivity;
import com.calvolia.priceminister.HttpRetriever;
import com.calvolia.priceminister.R;
import com.calvolia.priceminister.XmlParser;
import com.calvolia.priceminister.registration.CreateAccountResult;
import com.calvolia.priceminister.util.UserData;
import com.calvolia.priceminister.util.ToastHandler;
import com.calvolia.priceminister.util.ViewUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Pattern;

public class CreateAccountActivity extends BaseActivity {

    /**
     * Validity flags fed by GenericTextWatcher: slot 0 is the login, slots 1 and 2 the password
     * pair, slot 3 the surname and slot 4 the forename. All start false, so Continue stays
     * disabled until each field has been edited. The e-mail has no slot and is checked only when
     * Continue is clicked.
     */
    private boolean[] validData = { false, false, false, false, false };

    /**
     * Accumulates the form across both screens: Continue fills in the first-screen fields, and
     * Create adds the consent flags before the URL is built from it.
     */
    private UserData newUser = new UserData();
    private RadioGroup rgEmail, rgSms, rgTelephone, rgPromoVoyager;
    private View firstScreen, secondScreen;
    private ViewSwitcher viewSwitcher;
    /**
     * Created once in onCreate and used by CreateAccountTask off the UI thread to fetch the
     * registration response.
     */
    private HttpRetriever hr;
    private Button btnContinue, btnCreateAccount;
    private TextView tvErrors, tvDatePicker, tvLink;

    private EditText txtEmail, txtLogin, txtPassword, txtConfirmPassword, txtSurname, txtForename;
    private CheckBox chkBlog, chkAccept;
    private Spinner spnTitle;

    /**
     * Birth date parts. mMonth is 1-based (January is 1), unlike Calendar and DatePicker, so it is
     * converted whenever it passes between them.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    static final int DATE_DIALOG_ID = 0;
    
    /**
     * Read from the "origin" intent extra; processTagging compares it with two activity class
     * names, three API constants and "1" to pick a tag suffix.
     */
    private String origin;

    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    public final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(EMAIL_PATTERN);
    
    /**
     * Screen names placed inside the page tags built by processTagging.
     */
    private final String SCREEN_1 = "FormulairePage1";
    private final String SCREEN_2 = "FormulairePage2";

    /** Back goes from the second screen to the first one, or closes the activity on the first screen */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, so the base class never sees it; every other key goes to
        // the superclass.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Child 0 is the first screen and child 1 the second, following the order in which
            // they are added at the end of onCreate.
            if (viewSwitcher.getDisplayedChild() == 0)
                this.finish();
            else if (viewSwitcher.getDisplayedChild() == 1)
                viewSwitcher.showPrevious();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /** Initializes the UI and the data structures*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_account_activity);

        hr = new HttpRetriever();
        
        // Read before processTagging below, which needs it to choose a tag suffix.
        origin = this.getIntent().getStringExtra("origin");
        
        processTagging(false, SCREEN_1);

        viewSwitcher = (ViewSwitcher) findViewById(R.id.screenSwither);
        // Both screens are inflated without a parent so their views can be looked up and wired
        // before they are added to the ViewSwitcher.
        firstScreen = View.inflate(this, R.layout.create_account_s1, null);
        secondScreen = View.inflate(this, R.layout.create_account_s2, null);

        tvDatePicker = (TextView) firstScreen.findViewById(R.id.tvDatePicker);

        tvDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handled by onCreateDialog, which opens the picker on the currently stored birth
                // date.
                showDialog(DATE_DIALOG_ID);
            }
        });

        btnContinue = (Button) firstScreen.findViewById(R.id.btnContinue);
        // Stays disabled until updateButtonState finds all five validity flags true.
        btnContinue.setEnabled(false);
        btnContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendClickTag("32", "Inscription::FormulairePage1::Continuer", ATParams.clicType.action);
                // The validity flags only prove that fields are non-empty and that the passwords
                // match; the e-mail format is checked here. On failure, the user stays on the
                // first screen.
                if (checkEmail(txtEmail.getText().toString())) {
                    newUser.setEmail1(txtEmail.getText().toString());
                    // The form has a single e-mail field, so its value is sent as both the e-mail
                    // and its confirmation.
                    newUser.setEmail2(txtEmail.getText().toString());
                    newUser.setLogin(txtLogin.getText().toString());
                    newUser.setPwd1(txtPassword.getText().toString());
                    newUser.setPwd2(txtConfirmPassword.getText().toString());
                    // The spinner shows title_array, but the server code comes from
                    // title_array_values at the same position, so both arrays must keep the same
                    // order and length.
                    String[] titles = getResources().getStringArray(R.array.title_array_values);
                    String selectedVal = titles[spnTitle.getSelectedItemPosition()];
                    newUser.setAccount_title_code(selectedVal);
                    newUser.setSurname(txtSurname.getText().toString());
                    newUser.setForename(txtForename.getText().toString());
                    // If the picker was never used, these hold today's date, set at the end of
                    // onCreate.
                    newUser.setBirth_day(mDay + "");
                    newUser.setBirth_month(mMonth + "");
                    newUser.setBirth_year(mYear + "");

                    newUser.setHaveBlog(chkBlog.isChecked());
                    // Clears any server error left on the first screen by a previous failed
                    // attempt.
                    tvErrors.setVisibility(View.INVISIBLE);
                    tvErrors.setText("");
                    viewSwitcher.showNext();
                    
                    processTagging(false, SCREEN_2);

                } else {
                    ViewUtils.showToast(CreateAccountActivity.this, getString(R.string.app_name), getString(R.string.invalid_email_msg), ToastHandler.ERROR_MSG_RED_BACKGROUND);
                }

            }
        });

        chkAccept = (CheckBox) secondScreen.findViewById(R.id.chkAccept);
        chkAccept.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Create is usable only while the terms checkbox is ticked.
                if (isChecked == true)
                    btnCreateAccount.setEnabled(true);
                else
                    btnCreateAccount.setEnabled(false);
            }
        });

        tvLink = (TextView) secondScreen.findViewById(R.id.tvLink);
        tvLink.setMovementMethod(LinkMovementMethod.getInstance());
        // Anchor to the terms page; the LinkMovementMethod set above makes it open when tapped.
        String link = "<a href='" + API.getHelpUrl(API.HELP_TERMS_CONDITIONS) + "'>" + getString(R.string.general_conditions) + "</a>";
        tvLink.setText(Html.fromHtml(link));

        btnCreateAccount = (Button) secondScreen.findViewById(R.id.btnCreateAccount);
        btnCreateAccount.setEnabled(false);
        btnCreateAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	sendClickTag("32", "Inscription::FormulairePage2::CreerMonCompte", ATParams.clicType.action);
                // Each radio group sets its flag only when one of its two buttons is checked. With
                // none checked, the setter is skipped and newUser keeps whatever value it already
                // had.
                int checkedRgEmail = rgEmail.getCheckedRadioButtonId();
                switch (checkedRgEmail) {
                case R.id.rbEmailYes:
                    newUser.setIs_partner_mail_subscriber(true);
                    break;
                case R.id.rbEmailNo:
                    newUser.setIs_partner_mail_subscriber(false);
                    break;
                }

                int checkedRgSms = rgSms.getCheckedRadioButtonId();
                switch (checkedRgSms) {
                case R.id.rbSmsYes:
                    newUser.setIs_partner_textmessage_subscriber(true);
                    break;
                case R.id.rbSmsNo:
                    newUser.setIs_partner_textmessage_subscriber(false);
                    break;
                }

                int checkedRgTelephone = rgTelephone.getCheckedRadioButtonId();
                switch (checkedRgTelephone) {
                case R.id.rbTelephoneYes:
                    newUser.setPhone_subscriber(true);
                    break;
                case R.id.rbTelephoneNo:
                    newUser.setPhone_subscriber(false);
                    break;
                }

                // The promo group may be absent from the inflated layout. In that case the flag is
                // null and is sent as an empty string instead of true or false.
                if (rgPromoVoyager != null) {
                    int checkedRgPromoVoyager = rgPromoVoyager.getCheckedRadioButtonId();
                    switch (checkedRgPromoVoyager) {
                    case R.id.rbPromoYes:
                        newUser.setIs_vmc_subscriber(true);
                        break;
                    case R.id.rbPromoNo:
                        newUser.setIs_vmc_subscriber(false);
                        break;
                    }
                } else {
                    newUser.setIs_vmc_subscriber(null);
                }

                String promoVal;
                if (newUser.getIs_vmc_subscriber() == null) {
                    promoVal = "";
                } else {
                    promoVal = "" + newUser.getIs_vmc_subscriber();
                }
                // Every value is passed as a string; the three consent flags are passed in their
                // string-concatenated form.
                String url = API.getUserRegUrl(newUser.getLogin(), newUser.getEmail1(), newUser.getEmail2(), newUser.getPwd1(),
                        newUser.getPwd2(), newUser.getAccount_title_code(), newUser.getForename(), newUser.getSurname(),
                        newUser.getBirth_day(), newUser.getBirth_month(), newUser.getBirth_year(),
                        newUser.getIs_partner_mail_subscriber() + "", newUser.getIs_partner_textmessage_subscriber() + "",
                        newUser.getIsPhone_subscriber() + "", promoVal);

                // A new task is created on each click because an AsyncTask instance can be
                // executed only once.
                CreateAccountTask task = new CreateAccountTask();
                task.execute(url);

            }
        });

        // These lookups run after the click listeners above are attached. That works because those
        // listeners only fire after onCreate has returned.
        tvErrors = (TextView) firstScreen.findViewById(R.id.tvErrors);
        txtEmail = (EditText) firstScreen.findViewById(R.id.txtMail);

        txtLogin = (EditText) firstScreen.findViewById(R.id.txtLogin);
        txtLogin.addTextChangedListener(new GenericTextWatcher(txtLogin));

        txtPassword = (EditText) firstScreen.findViewById(R.id.txtPassword);
        txtPassword.addTextChangedListener(new GenericTextWatcher(txtPassword));
        // When focus leaves either password field and both fields hold text, a mismatch toast is
        // shown unless both password flags are true.
        txtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false && txtConfirmPassword.getText().length() > 0 && txtPassword.getText().length() > 0) {
                    if (validData[1] == false || validData[2] == false) {
                        ViewUtils.showToast(CreateAccountActivity.this, getString(R.string.failure), getString(R.string.passwords_dont_match),
                                ToastHandler.ERROR_MSG_RED_BACKGROUND);
                    }
                }

            }
        });

        txtConfirmPassword = (EditText) firstScreen.findViewById(R.id.txtConfirmPassword);
        txtConfirmPassword.addTextChangedListener(new GenericTextWatcher(txtConfirmPassword));
        txtConfirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false && txtConfirmPassword.getText().length() > 0 && txtPassword.getText().length() > 0) {
                    if (validData[1] == false || validData[2] == false) {
                        ViewUtils.showToast(CreateAccountActivity.this, getString(R.string.failure), getString(R.string.passwords_dont_match),
                                ToastHandler.ERROR_MSG_RED_BACKGROUND);
                    }
                }

            }
        });

        txtSurname = (EditText) firstScreen.findViewById(R.id.txtSurname);
        txtSurname.addTextChangedListener(new GenericTextWatcher(txtSurname));

        txtForename = (EditText) firstScreen.findViewById(R.id.txtForename);
        txtForename.addTextChangedListener(new GenericTextWatcher(txtForename));

        chkBlog = (CheckBox) firstScreen.findViewById(R.id.chkBlog);
        spnTitle = (Spinner) firstScreen.findViewById(R.id.spnTitle);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.title_array, R.layout.spinner_text_right);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnTitle.setAdapter(adapter);

        rgEmail = (RadioGroup) secondScreen.findViewById(R.id.rgEmail);
        rgSms = (RadioGroup) secondScreen.findViewById(R.id.rgSms);
        rgTelephone = (RadioGroup) secondScreen.findViewById(R.id.rgTelephone);
        rgPromoVoyager = (RadioGroup) secondScreen.findViewById(R.id.rgPromoVoyager);
        secondScreen.findViewById(R.id.lineBreak1);

        LinearLayout layout = (LinearLayout) secondScreen.findViewById(R.id.llPromoVoyages);

        // The adding order fixes the child indexes: the first screen is 0 and the second is 1.
        viewSwitcher.addView(firstScreen);
        viewSwitcher.addView(secondScreen);

        // get the current date
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based; for example, March gives 2, which is stored as 3.
        mMonth = c.get(Calendar.MONTH) + 1;
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // Default result for the caller; only a successful registration replaces it with RESULT_OK
        // and the login data.
        this.setResult(Activity.RESULT_FIRST_USER);

    }
    
    /**
     * Sends a page tag named Inscription::<screen>::<suffix>, inserting SoumissionKO:: after
     * Inscription when createAccountFail is true. The suffix depends on origin, and an origin
     * matching no branch sends nothing. For example, a failure with origin set to MyAdsActivity's
     * class name and SCREEN_1 gives Inscription::SoumissionKO::FormulairePage1::MesAnnonces.
     */
    private void processTagging(boolean createAccountFail, String screen){
    	
        if (origin.equals(SellYoursActivity.class.getName())) {
        	if(createAccountFail){
        		sendPageTag("Inscription::SoumissionKO::" + screen + "::Product", "32");
        	}else{
        		sendPageTag("Inscription::" + screen + "::Product", "32");	
        	}
        } else if (origin.equals(MyAdsActivity.class.getName())) {
        	if(createAccountFail){
        		sendPageTag("Inscription::SoumissionKO::" + screen + "::MesAnnonces", "32");
        	}else{
        		sendPageTag("Inscription::" + screen + "::MesAnnonces", "32");
        	}   
        } else if (origin.equals(API.GET_NEW_SALES)) {
        	if(createAccountFail){
        		sendPageTag("Inscription::SoumissionKO::" + screen + "::MesVentesAConfirmer", "32");
        	}else{
        		sendPageTag("Inscription::" + screen + "::MesVentesAConfirmer", "32");
        	}
        } else if (origin.equals(API.GET_SALES_TODO_LIST)) {
        	if(createAccountFail){
        		sendPageTag("Inscription::SoumissionKO::" + screen + "::MesNotifications", "32");
        	}else{
        		sendPageTag("Inscription::" + screen + "::MesNotifications", "32");	
        	}
        } else if (origin.equals(API.GET_CURRENT_SALES)) {
        	if(createAccountFail){
        		sendPageTag("Inscription::SoumissionKO::" + screen + "::MesVentesEnCours", "32");
        	}else{
        		sendPageTag("Inscription::" + screen + "::MesVentesEnCours", "32");	
        	}
        } else if (origin.equals("1")) {
        	if(createAccountFail){
        		sendPageTag("Inscription::SoumissionKO::" + screen + "::Connexion", "32");
        	}else{
        		sendPageTag("Inscription::" + screen + "::Connexion", "32");	
        	}
        }
    	
    }

    /** Updates the state of the button */
    private void updateButtonState() {

        // Enables Continue only when every validity flag is true; a single false flag, such as an
        // empty forename, keeps it disabled.
        boolean allOk = true;
        for (int i = 0; i < validData.length; i++) {
            if (validData[i] != true) {
                allOk = false;
                break;
            }
        }
        btnContinue.setEnabled(allOk);
    }

    /**
     * One watcher per first-screen field. It dispatches on the watched view's id to update that
     * field's slot in validData, then refreshes the Continue button.
     */
    private class GenericTextWatcher implements TextWatcher {

        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            String text = editable.toString();
            // Ids not listed here leave the flags unchanged but still refresh the button.
            switch (view.getId()) {
            case R.id.txtLogin:
                validData[0] = text.length() > 0 ? true : false;
                break;
            case R.id.txtPassword:
                // Editing the password sets slot 1 to whether it matches the confirmation, and
                // slot 2 to whether it is non-empty (it always equals itself); editing the
                // confirmation does the reverse. Both are true only when the field just edited is
                // non-empty and equal to the other. For example, "abc"/"abc" passes, but then
                // changing the password to "abcd" clears slot 1.
                validData[1] = text.length() > 0 && text.equals(txtConfirmPassword.getText().toString()) ? true : false;
                validData[2] = text.length() > 0 && text.equals(txtPassword.getText().toString()) ? true : false;
                break;
            case R.id.txtConfirmPassword:
                validData[1] = text.length() > 0 && text.equals(txtConfirmPassword.getText().toString()) ? true : false;
                validData[2] = text.length() > 0 && text.equals(txtPassword.getText().toString()) ? true : false;
                break;
            case R.id.txtSurname:
                validData[3] = text.length() > 0 ? true : false;
                break;
            case R.id.txtForename:
                validData[4] = text.length() > 0 ? true : false;
                break;
            }
            updateButtonState();
        }

    }

    /**
     * matches() tests the whole input against EMAIL_PATTERN, not just a substring of it.
     */
    private boolean checkEmail(String email) {

        boolean valid = EMAIL_ADDRESS_PATTERN.matcher(email).matches();
        return valid;
    }

    /**
     * Shows the date as day/month/year without zero padding, for example 5/3/1990.
     */
    private void updateDisplay() {
        tvDatePicker.setText(new StringBuilder()
        .append(mDay).append("/").append(mMonth).append("/").append(mYear).append(""));
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        // Builds the chosen date on top of the current time of day and compares it with now. A
        // later day is rejected with a toast, leaving the stored date unchanged. An accepted date
        // is stored with the month made 1-based, then displayed.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar c1 = Calendar.getInstance();
            c1.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            c1.set(Calendar.MONTH, monthOfYear);
            c1.set(Calendar.YEAR, year);

            java.util.Date selectedDate = c1.getTime();
            Calendar c = Calendar.getInstance();
            Date currentDate = c.getTime();

            if (selectedDate.equals(currentDate) || selectedDate.after(currentDate)) {
                ViewUtils.showToast(CreateAccountActivity.this, getString(R.string.failure), getString(R.string.no_future_dates),
                        ToastHandler.ERROR_MSG_RED_BACKGROUND);
            } else {
                mYear = year;
                // Month is 0 based so add 1
                mMonth = monthOfYear + 1;
                mDay = dayOfMonth;
                updateDisplay();
            }

        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        DatePickerDialog dpd = null;
        switch (id) {
        case DATE_DIALOG_ID:
            // The picker takes a 0-based month, so the stored 1-based month is lowered by one; an
            // unknown id returns null.
            dpd = new DatePickerDialog(this, mDateSetListener, mYear, mMonth - 1, mDay);
            // Both buttons keep the dialog itself as their click listener; only their labels
            // change to app strings.
            dpd.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.confirm_button), dpd);
            dpd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel_button), dpd);
            break;
        }
        return dpd;
    }

    /**
     * Fetches the registration URL off the UI thread, parses the XML reply into a
     * CreateAccountResult, then updates the form on the UI thread.
     */
    private class CreateAccountTask extends AsyncTask<String, Void, CreateAccountResult> {

        private ProgressDialog progressDialog;

        @Override
        protected CreateAccountResult doInBackground(String... params) {
            // Any exception while fetching or parsing leaves result null, which onPostExecute
            // treats as an error.
            CreateAccountResult result = null;
            String parameter = null;
            try {
                parameter = params[0];
                String s = hr.retrieve(parameter);
                XmlParser xmlParser = new XmlParser();
                result = xmlParser.parseCreateAccountResponse(s);
            } catch (Exception e) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is shown before the request starts and dismissed in
            // onPostExecute.
            progressDialog = ViewUtils.showProgressDialog(CreateAccountActivity.this, getString(R.string.app_name), getString(R.string.loading));
        }

        @Override
        protected void onPostExecute(final CreateAccountResult result) {
            CreateAccountActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (result != null) {
                        // Only the status strings "OK" and "KO" are acted on. Any other status
                        // just dismisses the progress dialog and stays on the second screen.
                        if (result.getStatus().equals("OK")) {

                            ViewUtils.showToast(CreateAccountActivity.this, getString(R.string.welcome), getString(R.string.register_ok),
                                    ToastHandler.OK_MSG);

                            // The caller receives the typed login and password as the "username"
                            // and "password" extras.
                            Intent loginData = new Intent();
                            loginData.putExtra("username", txtLogin.getText().toString());
                            loginData.putExtra("password", txtPassword.getText().toString());
                            CreateAccountActivity.this.setResult(Activity.RESULT_OK, loginData);
                            CreateAccountActivity.this.finish();

                        } else if (result.getStatus().equals("KO")) {
                            ViewUtils.showToast(CreateAccountActivity.this, getString(R.string.failure),
                                    getString(R.string.register_error_text), ToastHandler.ERROR_MSG);
                            // Each login suggestion is indented by three spaces and ends with a
                            // newline; with no suggestions the string stays empty.
                            String suggestions = "";
                            if (result.getLoginSuggestions() != null) {
                                Iterator<String> itSuggestions = result.getLoginSuggestions().iterator();
                                while (itSuggestions.hasNext()) {
                                    suggestions += "   " + itSuggestions.next() + "\n";
                                }
                            }
                            // The first comma in the error text is replaced with a space. Tapping
                            // the error view later hides and clears it.
                            tvErrors.setText(result.getErrorResponse().toString().replaceFirst(",", " ") + "\n" + suggestions);
                            tvErrors.setVisibility(View.VISIBLE);
                            tvErrors.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    tvErrors.setVisibility(View.INVISIBLE);
                                    tvErrors.setText("");
                                }
                            });
                            // Returns to the first screen, where tvErrors lives, and tags the
                            // failure against that screen.
                            viewSwitcher.showPrevious();
                            processTagging(true, SCREEN_1);
                        }

                    } else {
                        // A null result from a fetch or parse failure shows a generic error and
                        // returns to the first screen without sending a tag.
                        ViewUtils.showToast(CreateAccountActivity.this, getString(R.string.failure), getString(R.string.register_error_text),
                                ToastHandler.ERROR_MSG);
                        viewSwitcher.showPrevious();
                    }
                }
            });
        }
    }

}
