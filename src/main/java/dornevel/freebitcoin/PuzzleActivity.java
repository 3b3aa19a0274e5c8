/*
 * Runs a word puzzle where the player picks the letter hidden in a random word, then shows a chain
 * of ads and lets the player claim a random number of points into Firebase. onCreate loads the
 * word list and subscribes to the user record, which keeps totalPoints and rewardPoints current. A
 * correct pick calls showFanReward, which falls back through showAdMobReward, showFanInter and
 * showAdMobInter in that order. Each ad callback that sets rewarded reveals the redeem button,
 * whose click calls reward(). The flag rewarded is the only link between the ad callbacks and the
 * point write, and reward() does nothing while it is false.
 */
package dornevel.freebitcoin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity holds all game, ad and point state in instance fields, and each callback reads and
 * writes them on the main thread.
 */
public class PuzzleActivity extends AppCompatActivity {
    String[] words;
    String word;
    /**
     * Holds the full uppercase word before one letter is blanked, so it can be shown again after a
     * correct pick.
     */
    String real;
    LayoutInflater inflater;
    LinearLayout layout;
    Button newGame, redeemReward;
    Random random = new Random();
    /**
     * Marks the hidden position in the text shown in puzzleView.
     */
    final char blank = '_';
    int index;
    /**
     * The letter removed from the current word; any letter button whose text equals it counts as
     * correct.
     */
    char secret;
    TextView pointView, puzzleView;
    MediaPlayer claimSound, errorSound, popSound;
    String uid;
    Context context;
    int reward;
    DatabaseReference userDB;
    ValueEventListener userListener;
    ProgressDialog loading;
    InterstitialAd adMobInter;
    private com.facebook.ads.InterstitialAd fanInter;
    private RewardedVideoAd adMobReward;
    private com.facebook.ads.RewardedVideoAd fanReward;
    private final String TAG = PuzzleActivity.class.getSimpleName();
    /**
     * Mirrors of the user record, refreshed by the database listener; reward() adds to these
     * cached values, so they must have loaded before a claim for the sums to match the stored
     * totals.
     */
    int totalPoints = 0, rewardPoints = 0;
    /**
     * Set only by ad callbacks and cleared at the start of reward(), so each ad grants at most one
     * claim.
     */
    boolean rewarded = false;
    /**
     * Stays "Null" until the country lookup succeeds, and that value is stored with any earning
     * claimed before then.
     */
    String countryCode = "Null";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_puzzle);
        context = this;
        setTitle("Word Puzzle");
        // The dialog cannot be cancelled, so it stays up until the first database callback, a load
        // error, or the offline branch dismisses it.
        loading = ProgressDialog.show(context, "", "Loading...", true);
        loading.setCancelable(false);
        /*
        Init
         */
        redeemReward = findViewById(R.id.redeem_reward);
        pointView = findViewById(R.id.points);
        claimSound = MediaPlayer.create(this, R.raw.claim);
        errorSound = MediaPlayer.create(this, R.raw.error);
        popSound = MediaPlayer.create(this, R.raw.pop);

        ConnectivityManager conMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is treated as offline, which skips the whole game setup and shows
        // the retry dialog.
        NetworkInfo activeNetwork = conMgr != null ? conMgr.getActiveNetworkInfo() : null;

        if (activeNetwork != null) {

            /*
            User Database
             */
            uid = FirebaseAuth.getInstance().getUid();
            // Assumes a signed-in Firebase user, because the uid is used directly as the child
            // key.
            userDB = FirebaseDatabase.getInstance().getReference().child("users").child(uid);
            // The listener fires once with the current data and again after every change,
            // including the writes made by reward(), so the point counter updates itself after a
            // claim.
            userListener = userDB.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        if (dataSnapshot.hasChild("totalPoints")) {
                            totalPoints = dataSnapshot.child("totalPoints").getValue(Integer.class);
                            new AnimateTextView(totalPoints, pointView);
                        }

                        if (dataSnapshot.hasChild("rewardPoints")) {
                            rewardPoints = dataSnapshot.child("rewardPoints").getValue(Integer.class);
                        }
                    }
                    // Dismissed even when the record does not exist, so a new user with no points
                    // still reaches the game.
                    loading.dismiss();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    loading.dismiss();
                    Toast.makeText(context, databaseError.toString(), Toast.LENGTH_LONG).show();
                }
            });

            // Each line of the raw resource becomes one candidate word, and blank lines are kept
            // as entries too.
            InputStream inputStream = getResources().openRawResource(R.raw.db);
            Scanner scanner = new Scanner(inputStream);
            List<String> s = new ArrayList<String>();
            while (scanner.hasNextLine()) {
                String word = scanner.nextLine();
                s.add(word);
            }
            scanner.close();
            words = s.toArray(new String[s.size()]);
            layout = findViewById(R.id.puzzle_bottom);
            inflater = getLayoutInflater();
            puzzleView = findViewById(R.id.puzzle_view);
            newGame = findViewById(R.id.new_game);
            newGame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newGame();
                }
            });
            redeemReward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Connectivity is checked again on each tap, because the network may have
                    // dropped since onCreate.
                    ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = conMgr != null ? conMgr.getActiveNetworkInfo() : null;
                    if (activeNetwork != null) {
                        // Playback starts 2000 ms into the claim sound.
                        claimSound.seekTo(2000);
                        claimSound.start();
                        // The button is hidden before reward() runs, so the same ad result cannot
                        // be claimed twice from the UI.
                        redeemReward.setVisibility(View.GONE);
                        reward();
                    } else {
                        Toast.makeText(context, "No Internet Connection!", Toast.LENGTH_LONG).show();
                    }
                }
            });
            // Starts the first round straight away, while the country lookup runs in the
            // background.
            newGame();
            getCountry();
        } else {
            loading.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Not Internet");
            builder.setMessage("Check your Internet Connection");
            builder.setCancelable(false);
            builder.setPositiveButton(
                    "Try Again",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Starts a fresh copy of this activity and finishes the current one,
                            // so onCreate checks the network again from the start.
                            Intent intent = new Intent(context, PuzzleActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });

            builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    finish();
                }
            });

            builder.show();
        }
    }

    /**
     * Builds `value` letter buttons, one per letter of the word. For example, with "C_T" and
     * secret 'A', it makes three random letters such as "QZM", then overwrites one random slot
     * with 'A' to give, say, "QAM".
     */
    void genButton(int value) {
        char[] characters = new char[value];
        for (int i = 0; value > i; i++) {
            // nextInt(26) + 65 covers the character codes of 'A' through 'Z', matching the
            // uppercased word.
            int random_int = (random.nextInt(26) + 65);
            characters[i] = (char) random_int;
        }
        // Guarantees that at least one button carries the secret; the other random letters may
        // also equal it by chance.
        characters[random.nextInt(value)] = secret;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 10, 0);

        for (int i = 0; value > i; i++) {
            Button button = (Button) inflater.inflate(R.layout.puzzle_button, null);
            button.setText(String.valueOf(characters[i]));
            button.setLayoutParams(params);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Compares text rather than button identity, so any duplicate of the secret
                    // letter is accepted as correct.
                    if (String.valueOf(secret).equals(String.valueOf(button.getText()))) {
                        popSound.start();
                        puzzleView.setTextColor(getResources().getColor(R.color.colorGreen));
                        button.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                        puzzleView.setText(real);
                        // A correct answer leads straight into the ad chain; the new round starts
                        // only after a claim succeeds or every ad has failed.
                        showFanReward();
                    } else {
                        gameOver();
                    }
                }
            });
            layout.addView(button);
        }
    }

    void genButton() {
        genButton(word.length());
    }

    /**
     * Picks a word and blanks one letter. For example, "cat" becomes "CAT"; with index 1 the
     * secret is 'A' and the puzzle shows "C_T".
     */
    void newGame() {
        puzzleView.setTextColor(getResources().getColor(R.color.colorBlack));
        layout.setVisibility(View.VISIBLE);
        newGame.setVisibility(View.INVISIBLE);
        // The word list must not be empty, and the chosen line must not be empty, because nextInt
        // needs a positive bound here and in genButton.
        word = words[random.nextInt(words.length)].toUpperCase();
        char[] characters = word.toCharArray();
        real = word;
        index = random.nextInt(word.length());
        secret = characters[index];
        characters[index] = blank;
        word = String.valueOf(characters);
        puzzleView.setText(word);
        // Old buttons are removed before new ones are added, so rows from earlier rounds do not
        // pile up.
        layout.removeAllViews();
        genButton();
    }

    /**
     * Hides the letter row and shows only the new-game button, so no further guesses are possible
     * in this round.
     */
    void gameOver() {
        errorSound.start();
        puzzleView.setText("Wrong Answer");
        puzzleView.setTextColor(getResources().getColor(R.color.colorBlack));
        layout.setVisibility(View.INVISIBLE);
        newGame.setVisibility(View.VISIBLE);
    }

    /**
     * Writes one earning record and raises both point totals by a random amount. For example, with
     * totalPoints 40, rewardPoints 10 and a draw of 3, it writes balance 43, totalPoints 43 and
     * rewardPoints 13.
     */
    public void reward() {
        if (rewarded) {
            // Clearing the flag before the writes means a repeated call does nothing until an ad
            // callback sets it again.
            rewarded = false;
            loading.show();
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = simpleDateFormat.format(calendar.getTime());
            // The index is drawn uniformly, so a value that appears more often in this array is
            // proportionally more likely to be awarded.
            int[] randomPoints = new int[]{1, 1, 2, 1, 1, 1, 3, 1, 1, 1, 1, 2, 1, 4, 1, 1, 1, 1, 2, 1, 1, 1, 1, 5, 1, 6,
                    1, 1, 1, 1, 2, 1, 1, 1, 1, 7, 1, 1, 1, 1, 8, 1, 2, 1, 1, 1, 1, 1, 1, 1, 9, 1, 2, 1, 1,
                    1, 1, 1, 1, 1, 1, 1, 10, 1, 1, 1, 1, 1, 1, 1, 1, 1, 15, 1, 1, 1, 1, 1, 1, 2, 1};
            Random myrand = new Random();

            int high = randomPoints.length;
            int result = myrand.nextInt(high);
            reward = randomPoints[result];
            Log.d("Reward-high", String.valueOf(high));
            Log.d("Reward-random", String.valueOf(result));
            Log.d("Reward-reward", String.valueOf(reward));
            // push() creates a new child under a generated key, so each claim adds its own record
            // under earnings.
            DatabaseReference ref = userDB.child("earnings").push();
            ref.child("date").setValue(date);
            ref.child("points").setValue(reward);
            ref.child("type").setValue("puzzle");
            ref.child("country").setValue(countryCode);
            // Balance is computed from the cached total, not read back from the database after the
            // write.
            ref.child("balance").setValue(totalPoints + reward);
            // The three writes are sent separately; only the rewardPoints write drives the success
            // dialog or the error toast.
            userDB.child("totalPoints").setValue(totalPoints + reward);
            userDB.child("rewardPoints").setValue(rewardPoints + reward)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            loading.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("Points Claimed");
                            builder.setMessage("Congrats You Got " + reward + " Points");
                            builder.setCancelable(false);
                            builder.setPositiveButton(
                                    "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            // Closing the dialog starts the next round.
                                            newGame();
                                        }
                                    });

                            builder.show();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // On failure the round is not restarted, and the button remains hidden.
                    loading.dismiss();
                    Toast.makeText(context, "Error Occurred!", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Releases the ads, the database listener and the sound players so none of them call back into
     * a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (loading.isShowing()) {
            loading.dismiss();
        }
        if (fanInter != null) {
            fanInter.destroy();
        }
        if (adMobReward != null) {
            adMobReward.destroy(this);
        }
        if (fanReward != null) {
            fanReward.destroy();
        }
        // The listener exists only when onCreate found a network, which is also the only case
        // where userDB is set.
        if (userListener != null) {
            userDB.removeEventListener(userListener);
        }
        claimSound.release();
        errorSound.release();
        popSound.release();
        super.onDestroy();
    }

    /**
     * First step of the ad fallback chain. The loading dialog shown here is dismissed by whichever
     * ad loads first, or by the final failure in showAdMobInter.
     */
    void showFanReward() {
        loading.show();
        // Any previous ad object is destroyed before a new one replaces it, so only one ad of this
        // kind is live at a time.
        if (fanReward != null) {
            fanReward.destroy();
            fanReward = null;
        }
        fanReward = new com.facebook.ads.RewardedVideoAd(this, getString(R.string.facebook_reward));
        fanReward.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Rewarded video ad failed to load, fall back to AdMob
                Log.e(TAG, "Rewarded video ad failed to load: " + error.getErrorMessage());
                // The loading dialog stays up while the next ad source is tried.
                showAdMobReward();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                loading.dismiss();
                // Rewarded video ad is loaded and ready to be displayed
                Log.d(TAG, "Rewarded video ad is loaded and ready to be displayed!");
                // Show rewarded video ad
                fanReward.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Rewarded video ad clicked
                Log.d(TAG, "Rewarded video ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Rewarded video ad impression
                Log.d(TAG, "Rewarded video ad impression logged!");
            }

            @Override
            public void onRewardedVideoCompleted() {
                // Rewarded video played to the end
                Log.d(TAG, "Rewarded video completed!");
                // Let the user redeem the reward
                redeemReward.setVisibility(View.VISIBLE);
                // The claim is allowed only when the video is watched to the end, not when it is
                // merely closed.
                rewarded = true;
            }

            @Override
            public void onRewardedVideoClosed() {
                // Rewarded video ad closed
                Log.d(TAG, "Rewarded video ad closed!");
            }
        });
        fanReward.loadAd();
    }

    /**
     * Second step: an AdMob rewarded video, tried only after the Facebook rewarded ad fails to
     * load.
     */
    void showAdMobReward() {
        if (adMobReward != null) {
            adMobReward.destroy(this);
            adMobReward = null;
        }
        // Takes the rewarded-video instance from MobileAds for this activity.
        adMobReward = MobileAds.getRewardedVideoAdInstance(this);
        adMobReward.setRewardedVideoAdListener(new com.google.android.gms.ads.reward.RewardedVideoAdListener() {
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
                redeemReward.setVisibility(View.VISIBLE);
                // Set from onRewarded, the callback for a finished reward, rather than from
                // opening the video.
                rewarded = true;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                // The next fallback is an interstitial, which has no watch-to-end condition.
                showFanInter();
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                loading.dismiss();
                adMobReward.show();
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        });
        adMobReward.loadAd(getString(R.string.admob_reward), new AdRequest.Builder().build());
    }

    /**
     * Third step: a Facebook interstitial, which grants the claim on impression instead of on
     * completion.
     */
    public void showFanInter() {
        if (fanInter != null) {
            fanInter.destroy();
            fanInter = null;
        }
        fanInter = new com.facebook.ads.InterstitialAd(this, getString(R.string.facebook_inter));
        fanInter.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Passes on to the last source without dismissing the loading dialog, which
                // showAdMobInter will dismiss.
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
                // Interstitial ad clicked
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Interstitial ad impression logged
                Log.d(TAG, "Interstitial ad impression logged!");
                // Setting the flag on the impression callback makes the claim available as soon as
                // the ad is shown.
                redeemReward.setVisibility(View.VISIBLE);
                rewarded = true;
            }
        });
        fanInter.loadAd();
    }

    /**
     * Last step of the chain; here a load failure ends the chain with a new round and no claim.
     */
    void showAdMobInter() {
        if (adMobInter != null) {
            adMobInter = null;
        }
        // A new InterstitialAd is created for each call, so listeners from earlier attempts are
        // not reused.
        adMobInter = new InterstitialAd(context);
        adMobInter.setAdUnitId(getString(R.string.admob_inter));
        adMobInter.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loading.dismiss();
                adMobInter.show();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // The only place the chain gives up, so the loading dialog must be dismissed here
                // or it would stay up.
                loading.dismiss();
                newGame();
            }

            @Override
            public void onAdOpened() {
                // The claim becomes available when the ad opens, as with the Facebook
                // interstitial.
                redeemReward.setVisibility(View.VISIBLE);
                rewarded = true;
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
        adMobInter.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Looks up the device's country code with a public IP-geolocation service, using a Volley
     * request on a shared queue.
     */
    private void getCountry() {
        String url = "http://ip-api.com/json";
        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // getString throws JSONException if the key is missing, which leaves
                            // countryCode unchanged.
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

        // Sets a 30000 ms timeout, with Volley's default retry count and backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq);

    }
}
