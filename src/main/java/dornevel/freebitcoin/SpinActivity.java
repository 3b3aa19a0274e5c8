/*
 * Runs a prize wheel that pays points into the signed-in user's Firebase record, with spins
 * unlocked by watching ads. onCreate subscribes to the user node to cache totalPoints and
 * rewardPoints, builds a shuffled wheel from the rewards table, and wires three buttons: the
 * show-reward button loads an ad, the spin button picks a target and animates the wheel, and the
 * redeem button writes the landed value. Ad loading falls through a chain of four ad types in a
 * fixed order, and whichever one succeeds sets rewarded and draws spinLeft from the spins table.
 * The rewarded flag and spinLeft are shared by the ad callbacks, the wheel listener and reward(),
 * and together decide which button is shown next.
 */
package dornevel.freebitcoin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import dornevel.freebitcoin.wheel.LuckyWheelView;
import dornevel.freebitcoin.wheel.model.LuckyItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class SpinActivity extends AppCompatActivity {
    LuckyWheelView luckyWheelView;
    Context context;
    /**
     * Wheel segments in display order; index i holds the shuffled rewards[i], and both spin() and
     * the wheel listener read the landed value from here by index.
     */
    List<LuckyItem> data = new ArrayList<>();
    /**
     * Point values for the wheel segments; shuffled once in onCreate, so the layout differs each
     * time the activity starts.
     */
    int[] rewards;
    /**
     * Cached copies of the user's database totals, refreshed by the value listener; reward() adds
     * the won points to these cached values rather than reading the database again.
     */
    int totalPoints = 0, rewardPoints = 0;
    /**
     * Value of the segment the wheel last stopped on, set by the wheel listener and zeroed after
     * each redeem attempt.
     */
    int reward;
    Button showReward, redeemReward, spinButton;
    /**
     * Gate for reward(): set true when an ad grants spins, cleared on entry to reward() so one
     * result is written only once, and set again after the OK dialog only while spins remain.
     */
    boolean rewarded = false;
    String uid;
    DatabaseReference userDB;
    ValueEventListener userListener;
    TextView pointView, spinPointView, infoView;
    ProgressDialog loading;
    MediaPlayer claimSound, spinSound;
    InterstitialAd adMobInter;
    private RewardedVideoAd adMobReward;
    private com.facebook.ads.InterstitialAd fanInter;
    private com.facebook.ads.RewardedVideoAd fanReward;
    private final String TAG = SpinActivity.class.getSimpleName();
    /**
     * Table from which a granted spin count is drawn uniformly by index; most entries are 1, so
     * one spin per ad is the common outcome.
     */
    int[] spins;
    /**
     * Spins still available; decremented in spin() before the animation, so the wheel listener
     * already shows the count left after this spin.
     */
    int spinLeft = 0;
    /**
     * Country code recorded with each earning; keeps this placeholder until the lookup in
     * getCountry() succeeds.
     */
    String countryCode = "Null";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spin);
        setTitle("Spin Wheel");
        context = this;
        showReward = findViewById(R.id.show_reward);
        redeemReward = findViewById(R.id.redeem_reward);
        spinButton = findViewById(R.id.play);
        pointView = findViewById(R.id.points);
        spinPointView = findViewById(R.id.spin_point);
        infoView = findViewById(R.id.spin_info);
        // Blocking dialog shown until the first database snapshot arrives or fails; the ad and
        // reward flows show it again and rely on their callbacks to dismiss it.
        loading = ProgressDialog.show(context, "", "Loading...", true);
        loading.setCancelable(false);
        claimSound = MediaPlayer.create(this, R.raw.claim);
        spinSound = MediaPlayer.create(this, R.raw.spin);

        // Network is checked once here; without it none of the listeners or wheel setup below run,
        // and only the retry dialog is shown.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        if (networkInfo != null){
            // The database path below is built from this id, so a user must already be signed in.
            uid = FirebaseAuth.getInstance().getUid();
            userDB = FirebaseDatabase.getInstance().getReference().child("users").child(uid);
            // Fires now with the current data and again after every change, including the writes
            // made by reward(), so the cached totals follow the database.
            userListener = userDB.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()){
                        if (snapshot.hasChild("totalPoints")){
                            totalPoints = snapshot.child("totalPoints").getValue(Integer.class);
                            new AnimateTextView(totalPoints,pointView);
                        }
                        if (snapshot.hasChild("rewardPoints")){
                            rewardPoints = snapshot.child("rewardPoints").getValue(Integer.class);
                        }
                    }
                    // Dismissed even when the node or its fields are missing, leaving the totals
                    // at zero.
                    loading.dismiss();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    loading.dismiss();
                    Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show();
                }
            });

            // Starts the asynchronous country lookup early so the code is usually known by the
            // time a reward is written.
            getCountry();
            spins = new int[]{1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 2,
                    1, 1, 3, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 4, 1,
                    2, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 5,
                    1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1};
            // Starts the ad chain; the button is hidden so the chain cannot be started twice, and
            // it is shown again only after the last spin is redeemed or when a write fails.
            showReward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
                    if (activeNetwork != null){
                        showReward.setVisibility(View.GONE);
                        showFanReward();
                    }else {
                        Toast.makeText(context, "No Internet Connection!", Toast.LENGTH_LONG).show();
                    }
                }
            });
            redeemReward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
                    if (activeNetwork != null){
                        // Plays the claim sound starting two seconds into the clip.
                        claimSound.seekTo(2000);
                        claimSound.start();
                        spinPointView.setText("");
                        redeemReward.setVisibility(View.GONE);
                        // Writes the value the wheel landed on; reward() ignores the call unless
                        // rewarded is set.
                        reward(reward);
                    }else {
                        Toast.makeText(context, "No Internet Connection!", Toast.LENGTH_LONG).show();
                    }
                }
            });
            // No network or spinLeft check here; the button is made visible only by an ad grant or
            // by the OK dialog while spins remain.
            spinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spinButton.setVisibility(View.GONE);
                    infoView.setText("Spinning...");
                    // Starts the spin sound three seconds in; the wheel listener stops it when the
                    // wheel halts.
                    spinSound.seekTo(3000);
                    spinSound.start();
                    spin();
                }
            });

            luckyWheelView = findViewById(R.id.luckyWheel);
            luckyWheelView.setBorderColor(Color.parseColor("#ba5321"));

            //Initial rewards
            rewards = new int[]{1, 1, 2, 1, 1, 1, 3, 1, 1, 1, 50, 2, 1, 4, 1,
                    1, 1, 1, 2, 1, 30, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 25,
                    1, 7, 1, 1, 1, 1, 8, 1, 2, 1, 1, 1, 1, 1, 20, 1, 2,
                    1, 1, 1, 1, 1, 1, 1, 1, 1, 10, 1, 1, 1, 1, 1, 1, 1,
                    1, 15, 1, 1, 1, 1, 1, 1};

            Log.d("rewards", Arrays.toString(rewards));
            // Shuffles in place; the logs before and after record both orders.
            rewards = shuffleArray(rewards);
            Log.d("rewards", Arrays.toString(rewards));
            for (int i = 0; i < rewards.length; i++) {
                LuckyItem luckyItem = new LuckyItem();
                // Alternates two colours so neighbouring segments differ.
                if (i%2 == 0){
                    luckyItem.color = Color.parseColor("#ab3e17");
                }else{
                    luckyItem.color = Color.parseColor("#8e2809");
                }
                // The label doubles as the stored value: the listener parses it and spin()
                // compares it as text, so it must stay the plain number.
                luckyItem.topText = String.valueOf(rewards[i]);
                data.add(luckyItem);
            }

            luckyWheelView.setData(data);
            // Number of full turns before stopping; getRandomRound() always yields 3.
            luckyWheelView.setRound(getRandomRound());
            // Touch is disabled so the wheel only turns through spin() and its chosen target.
            luckyWheelView.setTouchEnabled(false);

            luckyWheelView.setLuckyRoundItemSelectedListener(new LuckyWheelView.LuckyRoundItemSelectedListener() {
                @Override
                public void LuckyRoundItemSelected(int index) {
                    // A stopped MediaPlayer cannot start again without being prepared, so the
                    // player is released and recreated for the next spin.
                    if (spinSound.isPlaying()){
                        spinSound.stop();
                        spinSound.release();
                        spinSound = MediaPlayer.create(context,R.raw.spin);
                    }
                    spinPointView.setText(data.get(index).topText);
                    // Parses the label back into the number reward() will write; a segment
                    // labelled 7 sets reward to 7.
                    reward = Integer.valueOf(data.get(index).topText);
                    redeemReward.setVisibility(View.VISIBLE);
                    // The colour shows whether more spins remain; at zero the user must redeem and
                    // then watch another ad.
                    if (spinLeft < 1 ){
                        infoView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }else{
                        infoView.setTextColor(getResources().getColor(R.color.colorAccent));
                    }
                    infoView.setText(String.format("You have %s Spins Left",String.valueOf(spinLeft)));
                }
            });

        }else{
            loading.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Not Internet");
            builder.setMessage("Check your Internet Connection");
            builder.setCancelable(false);
            // Retry starts a fresh instance of this activity, which repeats the network check, and
            // finishes the current one.
            builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener ()  {
                public void onClick(final DialogInterface dialog, final int id) {
                    Intent intent = new Intent(context, SpinActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    finish();
                }
            });
            builder.show();
        }
    }

    /**
     * Uniform index from 0 to data.size() - 1; data is filled in onCreate, and an empty list would
     * make nextInt throw.
     */
    private int getRandomIndex() {
        Random rand = new Random();
        return rand.nextInt(data.size());
    }

    /**
     * nextInt(1) can only return 0, so this always returns 3.
     */
    private int getRandomRound() {
        Random random = new Random();
        return random.nextInt(1) + 3;
    }

    /**
     * Fisher–Yates shuffle of ar in place, returning the same array. For length 3: i=2 swaps ar[2]
     * with a random slot from 0 to 2, then i=1 swaps ar[1] with slot 0 or 1, so every order has
     * equal odds.
     */
    public int[] shuffleArray (int[] ar)
    {
        Random rnd = ThreadLocalRandom.current();
        for (int i = ar.length - 1; i > 0; i--)
        {
            int index = rnd.nextInt(i + 1);
            // Simple swap
            int a = ar[index];
            ar[index] = ar[i];
            ar[i] = a;
        }
        return ar;
    }

    public void spin(){
        // Picks a uniform segment index; the check below rejects some labels and draws again.
        int index = getRandomIndex();
        // The large rewards are never chosen as a target; pick again
        if (data.get(index).topText.equals("15") || data.get(index).topText.equals("20") || data.get(index).topText.equals("25") || data.get(index).topText.equals("30") || data.get(index).topText.equals("50")){
            // Recursive redraw; each call draws afresh and most segments hold accepted labels, so
            // it ends after a few draws, and labels of 10 or less stay reachable.
            spin();
        }else{
            // Counted before the animation starts, so the listener's message already reflects this
            // spin.
            spinLeft -= 1;
            luckyWheelView.startLuckyWheelWithTargetIndex(index);
        }

    }

    public void reward(int point) {
        // Clearing the flag first means a second tap before the writes finish does nothing.
        if(rewarded){
            rewarded = false;
            loading.show();
            Calendar c = Calendar.getInstance();
            // Device local time, in the format stored with each earning.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = dateFormat.format(c.getTime());

            // push() creates a new uniquely keyed child, so each claim becomes a separate earnings
            // entry.
            DatabaseReference earningDB = userDB.child("earnings").push();
            earningDB.child("date").setValue(date);
            earningDB.child("points").setValue(point);
            earningDB.child("type").setValue("spin");
            earningDB.child("country").setValue(countryCode);
            // balance uses the cached total: with totalPoints 40 and point 7 it records 47,
            // matching the totalPoints write below.
            earningDB.child("balance").setValue(totalPoints+point);

            // Only the rewardPoints write below has listeners, so the outcome of the other writes
            // is not reported here.
            userDB.child("totalPoints").setValue(totalPoints+point);
            userDB.child("rewardPoints").setValue(rewardPoints+point).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    loading.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Points Claimed");
                    builder.setMessage("Congrats You Got "+ point + " Points");
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener ()  {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                            reward = 0;
                            // With no spins left the user is sent back to the ad button and
                            // rewarded stays false; otherwise spinning resumes.
                            if (spinLeft < 1){
                                showReward.setVisibility(View.VISIBLE);
                            }else{
                                spinButton.setVisibility(View.VISIBLE);
                                rewarded = true;
                            }
                        }
                    });
                    builder.show();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    loading.dismiss();
                    reward = 0;
                    Toast.makeText(context, "Error Occurred!", Toast.LENGTH_LONG).show();
                    // A failed write leaves rewarded false, so another ad must be watched before
                    // the next claim.
                    showReward.setVisibility(View.VISIBLE);
                }
            });
        }
    }
    @Override
    protected void onDestroy() {
        // Releases ad objects and detaches the database listener so their callbacks stop reaching
        // this activity once it is gone.
        if (loading.isShowing()) {
            loading.dismiss();
        }
        if (fanInter != null) {
            fanInter.destroy();
        }
        if (adMobReward != null){
            adMobReward.destroy(this);
        }
        if (fanReward != null){
            fanReward.destroy();
        }
        // userListener is set only when onCreate found a network, which is also the only case in
        // which userDB is set.
        if (userListener != null) {
            userDB.removeEventListener(userListener);
        }
        claimSound.release();
        // Releases whichever spin player is current, including one recreated by the wheel
        // listener.
        spinSound.release();
        super.onDestroy();
    }

    /**
     * First step of the ad chain: loads an Audience Network rewarded video, and a load error hands
     * over to showAdMobReward().
     */
    void showFanReward(){
        loading.show();
        // Any earlier ad object is destroyed before a new one is created for this attempt.
        if (fanReward != null) {
            fanReward.destroy();
            fanReward = null;
        }
        //fan rewarded video res
        fanReward = new com.facebook.ads.RewardedVideoAd(this, getString(R.string.facebook_reward));
        com.facebook.ads.RewardedVideoAdListener fanRewardListener = new com.facebook.ads.RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Rewarded video ad failed to load
                Log.e(TAG, "Rewarded video ad failed to load: " + adError.getErrorMessage());
                showAdMobReward();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                loading.dismiss();
                // Rewarded video ad is loaded and ready to be displayed
                Log.d(TAG, "Rewarded video ad is loaded and ready to be displayed!");
                fanReward.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Rewarded video ad clicked
                Log.d(TAG, "Rewarded video ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Rewarded Video ad impression
                Log.d(TAG, "Rewarded video ad impression logged!");
            }

            @Override
            public void onRewardedVideoCompleted() {
                // Rewarded Video View Complete - grant the spins
                Log.d(TAG, "Rewarded video completed!");

                // Spins are granted only when the video completes; closing it early leaves the
                // state unchanged.
                spinButton.setVisibility(View.VISIBLE);
                rewarded = true;
                // Draws a spin count uniformly from the spins table; landing on an entry of 2
                // gives two spins.
                int r = new Random().nextInt(spins.length);
                spinLeft = spins[r];
                infoView.setText(String.format("You have %s Spins Left",String.valueOf(spinLeft)));
                infoView.setTextColor(getResources().getColor(R.color.colorAccent));
            }

            @Override
            public void onRewardedVideoClosed() {
                // The Rewarded Video ad was closed
                Log.d(TAG, "Rewarded video ad closed!");
            }
        };
        fanReward.setAdListener(fanRewardListener);
        fanReward.loadAd();
    }

    /**
     * Second step of the chain: an AdMob rewarded video, falling back to the Audience Network
     * interstitial when it fails to load.
     */
    void showAdMobReward(){
        if (adMobReward != null){
            adMobReward.destroy(this);
            adMobReward = null;
        }
        adMobReward = MobileAds.getRewardedVideoAdInstance(this);
        adMobReward.setRewardedVideoAdListener(new com.google.android.gms.ads.reward.RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                loading.dismiss();
                adMobReward.show();
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // Same grant as the completed-video path in showFanReward(): shows the spin
                // button, sets rewarded and draws spinLeft.
                spinButton.setVisibility(View.VISIBLE);
                rewarded = true;
                int r = new Random().nextInt(spins.length);
                spinLeft = spins[r];
                infoView.setText(String.format("You have %s Spins Left",String.valueOf(spinLeft)));
                infoView.setTextColor(getResources().getColor(R.color.colorAccent));
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                // Next ad type in the chain; the loading dialog stays up until some ad loads or
                // the chain ends.
                showFanInter();
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });
        adMobReward.loadAd(getString(R.string.admob_reward), new AdRequest.Builder().build());
    }

    /**
     * Third step of the chain: an Audience Network interstitial, which grants spins as soon as its
     * impression is logged.
     */
    public void showFanInter() {
        if (fanInter != null) {
            fanInter.destroy();
            fanInter = null;
        }
        fanInter = new com.facebook.ads.InterstitialAd(this, getString(R.string.facebook_inter));
        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                showAdMobInter();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                loading.dismiss();
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                fanInter.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
                spinButton.setVisibility(View.VISIBLE);
                rewarded = true;
                int r = new Random().nextInt(spins.length);
                spinLeft = spins[r];
                infoView.setText(String.format("You have %s Spins Left",String.valueOf(spinLeft)));
                infoView.setTextColor(getResources().getColor(R.color.colorAccent));
            }
        };
        fanInter.setAdListener(interstitialAdListener);
        fanInter.loadAd();
    }

    /**
     * Last step of the chain; if this interstitial also fails to load, a notice is shown and the
     * activity closes.
     */
    void showAdMobInter(){
        if (adMobInter != null){
            // The old instance is only dropped, not destroyed, before a new one replaces it.
            adMobInter = null;
        }
        adMobInter = new InterstitialAd(context);
        adMobInter.setAdUnitId(getString(R.string.admob_inter));
        adMobInter.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loading.dismiss();
                adMobInter.show();
            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(int i) {
                loading.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Take some Rest");
                builder.setMessage("No Ads to Show! Come back after some Time!");
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener ()  {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        // Closing the activity ends the flow; opening it again repeats the whole
                        // setup.
                        finish();
                    }
                });
                builder.show();
            }

            @Override
            public void onAdOpened() {
                // Spins are granted as soon as the interstitial opens.
                spinButton.setVisibility(View.VISIBLE);
                rewarded = true;
                int r = new Random().nextInt(spins.length);
                spinLeft = spins[r];
                infoView.setText(String.format("You have %s Spins Left",String.valueOf(spinLeft)));
                infoView.setTextColor(getResources().getColor(R.color.colorAccent));
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClicked() {

            }
        });
        adMobInter.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Asks a public IP lookup service for the country and stores the countryCode field of its JSON
     * reply; a network or parse error leaves countryCode unchanged.
     */
    private void getCountry(){
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://ip-api.com/json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            countryCode = obj.getString("countryCode");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        // 30-second timeout with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued through MySingleton; the reply arrives in a later callback, so a reward written
        // before then records the placeholder country.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }
}
