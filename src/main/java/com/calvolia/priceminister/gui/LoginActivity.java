/*
 * Runs the login form. onCreate restores any remembered credentials and enables the connect button
 * only while both fields are non-empty, a state kept in validData by GenericTextWatcher and
 * updateButtonState. Connect hides the keyboard, saves the credentials when "remember" is ticked
 * and runs LoginAccountTask. The task reports back through onAsyncTaskComplete, which finishes
 * with RESULT_OK on success or clears the stored credentials on error. Create-account returns
 * credentials through onActivityResult, which fills the fields and presses connect. Page tags are
 * chosen from the caller-supplied origin.
 */
package com.calvolia.priceminister.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.at.ATParams;
import com.calvolia.priceminister.API;
import com.calvolia.priceminister.BaseActivity;
import com.calvolia.priceminister.R;
import com.calvolia.priceminister.registration.LoginResult;
import com.calvolia.priceminister.util.AsyncTaskComplete;
import com.calvolia.priceminister.util.LoginAccountTask;
import com.calvolia.priceminister.util.PriceMinisterApplication;

public class LoginActivity extends BaseActivity implements AsyncTaskComplete {

    private EditText txtLogin;
    private EditText txtPassword;
    private Button btnConnect, btnCreateAccount, btnForgotPassword;
    private CheckBox chkRemember;

    /**
     * Request codes tell child results apart. onActivityResult acts only on the create-account
     * code.
     */
    private final int REQUEST_CODE_CREATE_ACCOUNT = 1;
    private final int REQUEST_CODE_FORGOT_PASSWORD = 2;

    /**
     * Index 0 is true when the login field is non-empty and index 1 when the password field is.
     * Both must be true to enable connect.
     */
    private boolean[] validData;

    /**
     * Set from the intent extra. processTagging uses it to pick the tag suffix, and it is
     * forwarded to CreateAccountActivity.
     */
    String origin;

    public LoginActivity() {
        super();
        // Both flags start false until the field contents are known in onCreate.
        validData = new boolean[2];
        validData[0] = false;
        validData[1] = false;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.login_screen);

        origin = getIntent().getStringExtra("origin");

        txtLogin = (EditText) findViewById(R.id.txtLogin);
        txtPassword = (EditText) findViewById(R.id.txtPassword);

        chkRemember = (CheckBox) findViewById(R.id.chkRemember);
        chkRemember.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // isChecked already holds the new state here. Ticking saves whatever the fields
                // contain, even if empty; unticking blanks both stored values.
                if (chkRemember.isChecked()) {
                    sendClickTag("32", "Identification::ConnexionAuto::Enabled", ATParams.clicType.action);

                    SharedPreferences prefs = getSharedPreferences(API.SHAREDPREF_NAME, Context.MODE_PRIVATE);
                    // Each value goes through its own editor and is committed synchronously before
                    // the next.
                    prefs.edit().putString(API.PREF_USERNAME, txtLogin.getText().toString()).commit();
                    prefs.edit().putString(API.PREF_PASSWORD, txtPassword.getText().toString()).commit();
                } else {
                    sendClickTag("32", "Identification::ConnexionAuto::Disabled", ATParams.clicType.action);

                    SharedPreferences prefs = getSharedPreferences(API.SHAREDPREF_NAME, Context.MODE_PRIVATE);
                    prefs.edit().putString(API.PREF_USERNAME, "").commit();
                    prefs.edit().putString(API.PREF_PASSWORD, "").commit();
                }
            }
        });

        /* restore remembered credentials */

        SharedPreferences prefs = getSharedPreferences(API.SHAREDPREF_NAME, Context.MODE_PRIVATE);
        String userName = prefs.getString(API.PREF_USERNAME, "");
        String password = prefs.getString(API.PREF_PASSWORD, "");

        // Restores only when both stored values are non-empty, since an empty string is what the
        // clearing paths write. validData is set by hand because the text watchers are not
        // attached yet, so setText here updates no flags.
        if (userName.length() > 0 && password.length() > 0) {
            txtLogin.setText(userName);
            txtPassword.setText(password);
            validData[0] = true;
            validData[1] = true;

            chkRemember.setChecked(true);
        }

        btnConnect = (Button) findViewById(R.id.btnConnect);
        // Computed straight from the field text for the same reason: no watcher has run yet.
        if (txtLogin.getText().length() > 0 && txtPassword.getText().length() > 0) {
            btnConnect.setEnabled(true);
        } else {
            btnConnect.setEnabled(false);
        }
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                sendClickTag("32", "Identification::Connexion", ATParams.clicType.action);

                /* hide keyboard */
                final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtLogin.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(txtPassword.getWindowToken(), 0);

                // Saving again here keeps edits made after the box was ticked.
                if (chkRemember.isChecked()) {
                    SharedPreferences prefs = getSharedPreferences(API.SHAREDPREF_NAME, Context.MODE_PRIVATE);
                    prefs.edit().putString(API.PREF_USERNAME, txtLogin.getText().toString()).commit();
                    prefs.edit().putString(API.PREF_PASSWORD, txtPassword.getText().toString()).commit();
                }

                // This activity is passed both as context and as the AsyncTaskComplete callback,
                // so the result arrives in onAsyncTaskComplete.
                final LoginAccountTask task = new LoginAccountTask(LoginActivity.this, LoginActivity.this,
                        txtPassword.getText().toString(), true, true);

                // The login URL is built from the typed login and password.
                task.execute(API.getNewSalesUrl(txtLogin.getText().toString(), txtPassword.getText().toString()));
            }
        });

        btnForgotPassword = (Button) findViewById(R.id.btnForgotPassword);
        btnForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                sendClickTag("32", "Identification::MotDePasseOublie", ATParams.clicType.action);

                Intent resetPwdIntent = new Intent(LoginActivity.this, WebViewActivity.class);
                resetPwdIntent.putExtra("url", API.RESET_PWD_URL);
                resetPwdIntent.putExtra("title", btnForgotPassword.getText().toString());
                // onActivityResult ignores this request code, so returning from the reset page
                // changes nothing here.
                startActivityForResult(resetPwdIntent, REQUEST_CODE_FORGOT_PASSWORD);

                sendPageTag("Identification::EnvoiMotDePasse", "32");
            }
        });

        btnCreateAccount = (Button) findViewById(R.id.btnCreateAccount);
        btnCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                sendClickTag("32", "Identification::CreerMonCompte", ATParams.clicType.action);

                final Intent createAccountIntent = new Intent(LoginActivity.this, CreateAccountActivity.class);
                // Passes origin on so the child screen gets the same caller context.
                createAccountIntent.putExtra("origin", origin);
                startActivityForResult(createAccountIntent, REQUEST_CODE_CREATE_ACCOUNT);
            }
        });

        // Attached after restoring the stored values, so every later edit, including setText in
        // onActivityResult, refreshes validData and the button.
        txtLogin.addTextChangedListener(new GenericTextWatcher(txtLogin));
        txtPassword.addTextChangedListener(new GenericTextWatcher(txtPassword));

        //hide keyboard
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtLogin.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(txtPassword.getWindowToken(), 0);


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sends the form page tag on every resume, including a return from a child activity.
        processTagging(false);
    }

    /**
     * Matches origin against two activity class names, three API constants and the literal "1",
     * and sends nothing if none match. loginFail chooses a SoumissionKO tag over a Formulaire tag.
     * For example, origin equal to MyAdsActivity's class name with loginFail true sends
     * "Identification::SoumissionKO::MesAnnonces".
     */
    private void processTagging(final boolean loginFail) {
        if (origin.equals(SellYoursActivity.class.getName())) {
            if (loginFail) {
                sendPageTag("Identification::SoumissionKO::Product", "32");
            } else {
                sendPageTag("Identification::Formulaire::Product", "32");
            }
        } else if (origin.equals(MyAdsActivity.class.getName())) {
            if (loginFail) {
                sendPageTag("Identification::SoumissionKO::MesAnnonces", "32");
            } else {
                sendPageTag("Identification::Formulaire::MesAnnonces", "32");
            }
        } else if (origin.equals(API.GET_NEW_SALES)) {
            if (loginFail) {
                sendPageTag("Identification::SoumissionKO::MesVentesAConfirmer", "32");
            } else {
                sendPageTag("Identification::Formulaire::MesVentesAConfirmer", "32");
            }
        } else if (origin.equals(API.GET_SALES_TODO_LIST)) {
            if (loginFail) {
                sendPageTag("Identification::SoumissionKO::MesNotifications", "32");
            } else {
                sendPageTag("Identification::Formulaire::MesNotifications", "32");
            }
        } else if (origin.equals(API.GET_CURRENT_SALES)) {
            if (loginFail) {
                sendPageTag("Identification::SoumissionKO::MesVentesEnCours", "32");
            } else {
                sendPageTag("Identification::Formulaire::MesVentesEnCours", "32");
            }
        } else if (origin.equals("1")) {
            if (loginFail) {
                sendPageTag("Identification::SoumissionKO::Connexion", "32");
            } else {
                sendPageTag("Identification::Formulaire::Connexion", "32");
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The created account's credentials fill the fields, which fires the watchers.
        // performClick then runs the connect handler, so logging in needs no further input from
        // the user.
        if (requestCode == REQUEST_CODE_CREATE_ACCOUNT && resultCode == RESULT_OK) {
            final String userName = data.getStringExtra("username");
            final String password = data.getStringExtra("password");
            txtLogin.setText(userName);
            txtPassword.setText(password);

            btnConnect.performClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the remembered credentials whenever the activity ends without a logged-on
        // session, even with the box ticked. They therefore last only past a successful login.
        if (!PriceMinisterApplication.getInstance().isLoggedOn()) {
            chkRemember.setChecked(false);

            SharedPreferences prefs = getSharedPreferences(API.SHAREDPREF_NAME, Context.MODE_PRIVATE);
            prefs.edit().putString(API.PREF_USERNAME, "").commit();
            prefs.edit().putString(API.PREF_PASSWORD, "").commit();
        }
    }

    /**
     * One watcher class serves both fields; the view id picks which validData slot to update.
     */
    private class GenericTextWatcher implements TextWatcher {

        private View view;

        private GenericTextWatcher(final View view) {
            this.view = view;
        }

        public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
        }

        public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
            final String text = charSequence.toString();

            switch (view.getId()) {
                case R.id.txtLogin:
                    // onTextChanged and afterTextChanged compute the same flag from the full text.
                    // Running both is idempotent, and each then refreshes the button.
                    validData[0] = text.length() > 0 ? true : false;
                    break;
                case R.id.txtPassword:
                    validData[1] = text.length() > 0 ? true : false;
                    break;
            }

            updateButtonState();
        }

        public void afterTextChanged(final Editable editable) {
            final String text = editable.toString();

            switch (view.getId()) {
                case R.id.txtLogin:
                    validData[0] = text.length() > 0 ? true : false;
                    break;
                case R.id.txtPassword:
                    validData[1] = text.length() > 0 ? true : false;
                    break;
            }

            updateButtonState();
        }
    }

    /**
     * Enables connect only when every flag is true. For example, login "bob" with an empty
     * password gives [true, false], so the button is disabled.
     */
    private void updateButtonState() {
        boolean allOk = true;
        for (int i = 0; i < validData.length; i++) {
            if (!validData[i]) {
                allOk = false;
                break;
            }
        }

        btnConnect.setEnabled(allOk);
    }

    @Override
    public void onAsyncTaskComplete(final Object... results) {
        // Only the first result is read, as a LoginResult. A null result does nothing: no tag is
        // sent and the activity stays open. A null error response means success.
        final LoginResult lr = (LoginResult) results[0];
        if (lr != null) {
            if (lr.getErrorResponse() == null) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                // On failure the activity stays open for a retry. It sends the KO tag, sets
                // RESULT_CANCELED and forgets the stored credentials.
                processTagging(true);

                setResult(Activity.RESULT_CANCELED);
                chkRemember.setChecked(false);

                SharedPreferences prefs = getSharedPreferences(API.SHAREDPREF_NAME, Context.MODE_PRIVATE);
                prefs.edit().putString(API.PREF_USERNAME, "").commit();
                prefs.edit().putString(API.PREF_PASSWORD, "").commit();
            }

        }
    }
}
