package com.calvolia.priceminister;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calvolia.priceminister.gui.LaunchOutdatedActivity;
import com.calvolia.priceminister.util.LoginAccountTask;
import com.calvolia.priceminister.util.PriceMinisterApplication;

import org.json.JSONObject;

/**
 * Activité qui gère l'écran de démarrage
 */
public class SplashScreenActivity extends Activity {

    /** Coche Rakuten en gris */
    private ImageView imgGray;
    /** Coche Rakuten en orange */
    private ImageView imgColor;
    /** Image "Rakuten" */
    private ImageView imgRakuten;
    /** Layout qui contient les coches */
    private RelativeLayout imgLayout;

    /** Identifiant de l'utilisateur */
    private String userName;

    /** Mot de passe de l'utilisateur */
    private String password;

    /** Application désactivée ou non */
    private boolean appDisabled;

    /** True si requête en cours */
    private boolean launchOutdatedRequestRunning = false;

    /** True si l'animation est terminée */
    private boolean animationEnd = false;

    /** Permet de savoir si l'application est désactivée ou non */
    private AsyncTask launchOutdatedAsyncTask = new AsyncTask() {
        
        @Override
        protected Object doInBackground(Object[] params) {
            
            try {
                launchOutdatedRequestRunning = true;
                
                String res = new HttpRetriever().retrieve(API.WS_SERVER + "restjson/seller_app_status.json");
                JSONObject json = new JSONObject(res);
                // The server reports whether the app is active. The value is inverted because this
                // field holds the disabled state.
                appDisabled = !json.getBoolean("seller_app_is_active");
                
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure is treated as a disabled app, whether it is a network error,
                // unreadable JSON or a missing "seller_app_is_active" key.
                appDisabled = true;
            }
            
            return null;
        }
        
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            
            // The flag is cleared before the check so that launchNextActivity sees the request as
            // finished. If the animation already ended, this call starts the next activity.
            launchOutdatedRequestRunning = false;
            launchNextActivity();
        };
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);
        
        imgLayout = (RelativeLayout)findViewById(R.id.imgLayout);
        imgGray = (ImageView)imgLayout.findViewById(R.id.imgGray);
        imgColor = (ImageView)imgLayout.findViewById(R.id.imgColor);
        imgRakuten = (ImageView)findViewById(R.id.imgRakuten);
        
        imgRakuten.setVisibility(View.INVISIBLE);
        
        imgColor.invalidate();
        imgGray.invalidate();
        
        imgRakuten.invalidate();
        
        //on initialise l'API
        API.setLocale(getApplicationContext());
        
        //on chope le login et mdp enregistré
        SharedPreferences prefs = getSharedPreferences(API.SHAREDPREF_NAME, Context.MODE_PRIVATE);
        // An empty default means nothing was saved. The login below only runs when both values are
        // non-empty.
        userName = prefs.getString(API.PREF_USERNAME, "");
        password = prefs.getString(API.PREF_PASSWORD, "");

        //connexion si login et mdp présents
        if(userName.length() > 0 && password.length() > 0){

            //debut connexion
            PriceMinisterApplication.getInstance().setLoginTaskRunning(true);
            // The application-wide flag is set before execute, so other code sees a login in
            // progress from this point on.
            LoginAccountTask loginTask = new LoginAccountTask(this, null, password, true, false);
            loginTask.execute(API.getNewSalesUrl(userName, password));
            
        }
               
        // Load Animation.
        final Animation apear =
            AnimationUtils.loadAnimation(this, R.anim.apear);
        final Animation disapear =
            AnimationUtils.loadAnimation(this, R.anim.disapear);
        final Animation right_to_left =
            AnimationUtils.loadAnimation(this, R.anim.right_to_left);
        
        right_to_left.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                
                animationEnd = true;
                launchNextActivity();
            }
        });
        
        // Set listener to end of animation.
        disapear.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // When the gray check has faded out, the Rakuten image becomes visible and slides
                // in. The end of that slide is what sets animationEnd.
                imgGray.setVisibility(View.INVISIBLE);
                
                imgRakuten.setVisibility(View.VISIBLE);
                
                imgRakuten.setAnimation(right_to_left);
            }
        });
        
        // Start with first View to Animate.
        imgGray.setAnimation(disapear);
            
        // Both checks animate at once: the gray one fades out while the orange one appears.
        imgColor.setAnimation(apear);
        
        
        // The status request runs while the animations play, so the splash lasts as long as the
        // slower of the two. It counts as running from here, as it may wait behind the login task.
        launchOutdatedRequestRunning = true;
        launchOutdatedAsyncTask.execute();
    }

    /**
     * Lance l'activité suivante dès que la fin de l'animation et du test de désactivation sont terminés
     */
    private void launchNextActivity() {

        // Both the animation listener and the status task end up here on the main thread.
        // Whichever finishes second sees both conditions met and opens the next screen.
        if (animationEnd && !launchOutdatedRequestRunning) {

            Intent i = new Intent(this, LaunchOutdatedActivity.class);
            // The status result is passed to the next screen under this key.
            i.putExtra("seller_app_disabled", appDisabled);
            startActivity(i);
            // finish() takes the splash screen off the back stack, so going back does not return
            // to it.
            finish();
        }
    }
}
