/*
 * Shows the signed-in user's point balance, earnings history and payout rate, and files a
 * withdrawal request once the balance, reward and referral totals reach their minimums. onCreate
 * first checks for an active network. It then starts three independent async reads: a one-time
 * read of the database root for pointRate, a live listener on the user's node that keeps the point
 * fields current, and getCountry, which turns pointRate into finalRate using a per-country
 * percentage. The withdraw button works only from these cached fields, so what it checks and
 * writes depends on which callbacks have already arrived. onStart binds the earnings list to a
 * Firebase adapter that onStop releases, and onDestroy detaches the user listener.
 */
package dornevel.freebitcoin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen behind the wallet tab of the bottom navigation; it keeps its state in fields that the
 * Firebase and network callbacks fill in on the main thread.
 */
public class WalletActivity extends AppCompatActivity {

    Context context;

    /**
     * sheetPointView, sheetReferPointView and sheetRewardPointView belong to the bottom sheet that
     * lists the three withdrawal requirements; pointView shows the live spendable balance.
     */
    TextView pointView, sheetPointView, sheetReferPointView, sheetRewardPointView, rateView, emptyView;
    RecyclerView recyclerRecent;

    /**
     * Overlay view made visible while the sheet is expanded and hidden again by the sheet callback
     * once it collapses.
     */
    View hide;
    LinearLayoutManager linearLayoutManager;
    private BottomSheetBehavior sheetBehavior;

    FirebaseRecyclerAdapter<Recent, RecentViewHolder> firebaseRecyclerAdapter;
    String uid;

    /**
     * All five references stay null when onCreate finds no network, which is why onStart and
     * onDestroy check for null before using them.
     */
    DatabaseReference rootDB, userDB, withdrawDB, recentDB, countryDB;
    /**
     * Kept so onDestroy can detach the exact listener that was registered on userDB.
     */
    ValueEventListener userListener;

    /**
     * Cached copies of the user's node, overwritten on each snapshot only for children that exist;
     * until the first snapshot arrives they are 0, so the withdraw button then opens the
     * requirements sheet.
     */
    private int points = 0, withdrawnPoints = 0, rewardPoints = 0, referPoints = 0;
    /**
     * pointRate is kept as text because the root node stores it as a string; getCountry parses it.
     * countryCode stays null until the IP lookup succeeds.
     */
    private String countryCode, pointRate = "0.0005";
    /**
     * Country share of pointRate in percent; 10 is also the value used when a country has no entry
     * under countries.
     */
    private int percentage = 10;
    /**
     * Rate written into a withdrawal request; it keeps this starting value until getCountry has
     * finished both of its lookups.
     */
    private double finalRate = 0.0001;

    /**
     * Withdrawal thresholds: spendable balance (totalPoints minus withdrawnPoints), referral
     * points and reward points must each meet or exceed their value.
     */
    int minWithdraw = 2000, minRefer = 150, minReward = 1850;

    ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        setTitle("My Wallet");

        context = this;

        // Indeterminate, non-cancelable dialog shown at once; the root read or the offline branch
        // dismisses it, and the withdraw flow shows it again.
        loading = ProgressDialog.show(context, "", "Loading...", true);
        loading.setCancelable(false);
        pointView = findViewById(R.id.points);
        rateView = findViewById(R.id.point_rate);
        recyclerRecent = findViewById(R.id.recycler_recent);
        emptyView = findViewById(R.id.empty_view);

        linearLayoutManager = new LinearLayoutManager(this);

        LinearLayout linearLayout = findViewById(R.id.bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(linearLayout);
        hide = findViewById(R.id.hide);
        sheetPointView = findViewById(R.id.sheet_points);
        sheetReferPointView = findViewById(R.id.sheet_refer_points);
        sheetRewardPointView = findViewById(R.id.sheet_reward_points);

        // connectivityManager may be null, so the check falls back to treating the device as
        // offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;


        // Only with an active network are uid and the database references set up; the offline
        // branch leaves them null and relies on later null checks.
        if (activeNetworkInfo != null) {


            // uid becomes the key both for the user's node and for the user's entry under
            // withdraw.
            uid = FirebaseAuth.getInstance().getUid();

            BottomNavigationView navigation = findViewById(R.id.navigation);
            // Marks the wallet tab as current before the listener is attached, so this selection
            // is not handled as a tap.
            navigation.setSelectedItemId(R.id.ic_wallet);
            navigation.setOnNavigationItemSelectedListener(
                    new BottomNavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.ic_home:
                                    Intent intent2 = new Intent(context, HomeActivity.class);
                                    // FLAG_ACTIVITY_CLEAR_TOP returns to an existing HomeActivity
                                    // and removes the activities above it instead of stacking a
                                    // new one.
                                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent2);
                                    break;
                                case R.id.ic_info:
                                    Intent intent3 = new Intent(context, InfoActivity.class);
                                    startActivity(intent3);
                                    break;
                                case R.id.ic_account:
                                    Intent intent4 = new Intent(context, ProfileActivity.class);
                                    startActivity(intent4);
                                    break;
                            }
                            // Returning false tells BottomNavigationView not to show the tapped
                            // item as selected, so the wallet tab stays highlighted while another
                            // screen opens.
                            return false;
                        }
                    }
            );


            rootDB = FirebaseDatabase.getInstance().getReference();
            // One-time read of the whole root used only to pick up pointRate; its arrival, success
            // or failure, is what dismisses the startup dialog.
            rootDB.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Without a pointRate child the default "0.0005" stays in place.
                    if (dataSnapshot.hasChild("pointRate")) {
                        pointRate = dataSnapshot.child("pointRate").getValue(String.class);
                    }
                    loading.dismiss();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    loading.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Error Occurred");
                    builder.setMessage("Check your Internet Connection");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Retry restarts this screen as a new instance and finishes the
                            // current one, so every lookup runs again from scratch.
                            Intent intent = new Intent(context, WalletActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }
                    });

                    builder.show();
                }
            });


            userDB = FirebaseDatabase.getInstance().getReference().child("users").child(uid);
            // Persistent listener that fires now and on each later change to the user's node,
            // keeping the balance and thresholds current while the screen is open.
            userListener = userDB.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        if (dataSnapshot.hasChild("totalPoints"))
                            points = dataSnapshot.child("totalPoints").getValue(Integer.class);
                        if (dataSnapshot.hasChild("withdrawnPoints"))
                            withdrawnPoints = dataSnapshot.child("withdrawnPoints").getValue(Integer.class);
                        if (dataSnapshot.hasChild("rewardPoints"))
                            rewardPoints = dataSnapshot.child("rewardPoints").getValue(Integer.class);
                        if (dataSnapshot.hasChild("referPoints"))
                            referPoints = dataSnapshot.child("referPoints").getValue(Integer.class);

                        // Shows the spendable balance, totalPoints minus withdrawnPoints; for
                        // example 2500 and 300 give 2200.
                        new AnimateTextView(points - withdrawnPoints, pointView);

                        // The empty-state text shows only when the user node has no earnings
                        // child; the list itself is fed separately by the adapter.
                        if (dataSnapshot.hasChild("earnings")) {
                            emptyView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }

                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

            // Earnings list path that onStart hands to the adapter; it exists only in the online
            // branch.
            recentDB = userDB.child("earnings");

            withdrawDB = rootDB.child("withdraw");
            countryDB = rootDB.child("countries");

            // Started after countryDB is assigned, because the IP lookup callback reads it.
            getCountry();

        } else {
            // Offline, none of the listeners are registered, so the point fields stay 0 and the
            // withdraw button can only open the requirements sheet and never reaches withdrawDB.
            loading.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Not Internet");
            builder.setMessage("Check your Internet Connection");
            builder.setCancelable(false);
            builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(context, WalletActivity.class);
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

        findViewById(R.id.withdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three thresholds must hold together. With balance 2200, reward 1900 and
                // refer 150 it proceeds, since 150 meets minRefer; with refer 149 the sheet opens
                // instead.
                if (points - withdrawnPoints >= minWithdraw && rewardPoints >= minReward && referPoints >= minRefer) {
                    Log.d("context", "1");
                    loading.show();

                    // Reads the whole withdraw node once to see whether this user already has an
                    // entry there.
                    withdrawDB.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            loading.dismiss();

                            Log.d("context", "3");

                            // An existing entry under withdraw for this uid counts as a pending
                            // request, so each user can hold only one at a time.
                            if (snapshot.hasChild(uid)) {
                                Log.d("context", "4");
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle("Request Exists");
                                builder.setMessage("Can't generate new Request While a Pending Request Exists ");
                                builder.setCancelable(false);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                    }
                                });

                                builder.show();
                            } else {
                                Log.d("context", "5");
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                                builder1.setTitle("Enter BitCoin Wallet Address");
                                builder1.setCancelable(false);


                                final EditText input = new EditText(context);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT
                                );
                                input.setLayoutParams(lp);
                                input.setHint("   Enter Here");

                                builder1.setView(input);

                                builder1.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // An empty address sets an error on the field and writes
                                        // nothing; any non-empty text is accepted as the address.
                                        if (!input.getText().toString().equals("")) {

                                            loading.show();

                                            Calendar calendar = Calendar.getInstance();

                                            // Timestamp in the device's default time zone, 24-hour
                                            // clock, stored as a plain string.
                                            String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());


                                            // Each user has one request node keyed by uid; the
                                            // writes below overwrite its children field by field
                                            // rather than replacing the node.
                                            DatabaseReference reference = withdrawDB.child(uid);

                                            reference.child("address").setValue(input.getText().toString());
                                            // The requested amount is the whole spendable balance
                                            // as cached at this moment, together with the totals
                                            // it was derived from.
                                            reference.child("withdraw").setValue(points - withdrawnPoints);
                                            reference.child("totalPoints").setValue(points);
                                            reference.child("referPoints").setValue(referPoints);
                                            reference.child("rewardPoints").setValue(rewardPoints);

                                            // When the IP lookup has not produced a code, the
                                            // literal text "Null" is stored in its place.
                                            if (countryCode != null) {
                                                reference.child("country").setValue(countryCode);
                                            } else {
                                                reference.child("country").setValue("Null");
                                            }

                                            // finalRate is whatever getCountry last computed, or
                                            // its starting value of 0.0001 if that lookup has not
                                            // completed.
                                            reference.child("pointRate").setValue(finalRate);

                                            // Only the date write has a completion listener, so
                                            // the loading dialog and success message follow this
                                            // last write alone; the earlier writes are not
                                            // observed.
                                            reference.child("date").setValue(currentDate).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    loading.dismiss();
                                                    if (!task.isSuccessful()) {
                                                        Toast.makeText(context, "Error Occurred!", Toast.LENGTH_LONG).show();
                                                        return;
                                                    }

                                                    // Closes the address dialog and the sheet only after
                                                    // a successful write, then tells the user the
                                                    // request was filed.
                                                    dialogInterface.cancel();
                                                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                                    builder.setTitle("Request Sent");
                                                    builder.setMessage("Request for withdraw is sent, It will take More than 2 Days to Credit to Your BTC Wallet, Please Wait");
                                                    builder.setCancelable(false);
                                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            dialogInterface.cancel();
                                                        }
                                                    });

                                                    builder.show();
                                                }
                                            });
                                        } else {
                                            input.setError("Enter a valid Address");
                                        }
                                    }
                                });

                                builder1.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                    }
                                });
                                builder1.show();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            loading.dismiss();
                            Toast.makeText(context, "Error Occurred!", Toast.LENGTH_LONG).show();
                        }
                    });

                } else {
                    Log.d("context", "2");
                    // Fills the sheet with the current values so the user sees which requirement
                    // is not met.
                    sheetPointView.setText(String.valueOf(points - withdrawnPoints));
                    sheetReferPointView.setText(String.valueOf(referPoints));
                    sheetRewardPointView.setText(String.valueOf(rewardPoints));

                    // A value below its threshold is shown in colorPrimary and a value that meets
                    // it in colorGold; the same rule applies to all three rows.
                    if (points - withdrawnPoints < minWithdraw) {
                        sheetPointView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    } else {
                        sheetPointView.setTextColor(getResources().getColor(R.color.colorGold));
                    }

                    if (referPoints < minRefer) {
                        sheetReferPointView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    } else {
                        sheetReferPointView.setTextColor(getResources().getColor(R.color.colorGold));
                    }

                    if (rewardPoints < minReward) {
                        sheetRewardPointView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    } else {
                        sheetRewardPointView.setTextColor(getResources().getColor(R.color.colorGold));
                    }

                    // Expanding the sheet and showing the overlay go together; the sheet callback
                    // hides the overlay again on collapse.
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    hide.setVisibility(View.VISIBLE);
                    // The cancel listener is attached again on every failed check; each call
                    // replaces the previous one, so only one is active.
                    findViewById(R.id.cancelSheet).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                    });
                }
            }
        });

        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {
                // Reads the behavior's current state rather than the callback argument; only the
                // collapsed state hides the overlay.
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    hide.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // reverseLayout with stackFromEnd puts the last adapter item at the top, while item_index
        // still counts from 1 at adapter position 0, which sits at the bottom.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        recyclerRecent.setLayoutManager(linearLayoutManager);

        // Fixed size lets RecyclerView skip re-measuring itself when items change.
        recyclerRecent.setHasFixedSize(true);
        if (recentDB == null) return; // offline: nothing to list

        // A new adapter is built on each start because onStop calls cleanup on the previous one;
        // it listens to the earnings path and maps each child to Recent.
        firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<Recent, RecentViewHolder>(
                Recent.class,
                R.layout.earning_item,
                RecentViewHolder.class,
                recentDB
        ) {
            @Override
            protected void populateViewHolder(RecentViewHolder viewHolder, Recent model, int position) {

                // Maps the stored type to a label; any unlisted type falls back to the generic
                // label.
                switch (model.getType()) {
                    case "rate":
                        viewHolder.item_title.setText("Earned by Rating");
                        break;
                    case "twin":
                        viewHolder.item_title.setText("Earned Finding Twins");
                        break;
                    case "puzzle":
                        viewHolder.item_title.setText("Earned Playing Puzzle");
                        break;
                    case "quiz":
                        viewHolder.item_title.setText("Earned Winning Quiz");
                        break;
                    case "spin":
                        viewHolder.item_title.setText("Earned Spinning Wheel");
                        break;
                    case "reward":
                        viewHolder.item_title.setText("Earned Watching Ads");
                        break;
                    case "refer":
                        viewHolder.item_title.setText("Earned From Referring");
                        break;
                    default:
                        viewHolder.item_title.setText("Earned Points");
                        break;
                }

                // Shows the points of this single earning, not a running total.
                viewHolder.item_points.setText(String.valueOf(model.getPoints()));
                viewHolder.item_index.setText(String.valueOf(position + 1));
            }
        };

        recyclerRecent.setAdapter(firebaseRecyclerAdapter);
    }

    @Override
    protected void onStop() {
        // Null when onStart returned early offline; cleanup detaches the adapter's database
        // listener until the next start.
        if (firebaseRecyclerAdapter != null) {
            firebaseRecyclerAdapter.cleanup();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // userListener is set only in the online branch, and userDB is set together with it, so
        // this check also covers userDB.
        if (userListener != null) {
            userDB.removeEventListener(userListener);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back first collapses an expanded sheet; only when it is not expanded does back go to
            // the normal handling. Either way the key is consumed.
            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {

                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                ((Activity) context).onBackPressed();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    // Resolves the country by IP and derives the payout rate from its percentage.
    private void getCountry() {

        // Plain HTTP request whose JSON reply is expected to carry a countryCode field.
        String url = "http://ip-api.com/json";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // countryCode is stored before the countries read starts, so a withdrawal
                    // filed in between still records it even though finalRate has not changed yet.
                    countryCode = jsonObject.getString("countryCode");


                    countryDB.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            // Looks up countries/<code>/rate as an integer percentage; without an
                            // entry, 10 percent is used.
                            if (dataSnapshot.hasChild(countryCode)) {
                                percentage = dataSnapshot.child(countryCode).child("rate").getValue(Integer.class);
                            } else {
                                percentage = 10;
                            }

                            // finalRate is pointRate scaled by the percentage; the defaults 0.0005
                            // and 10 give 0.0005 × 10 / 100 = 0.00005.
                            finalRate = Double.valueOf(pointRate) * percentage / 100;
                            // %f prints six decimals, so 0.00005 is shown as "2000 Points =
                            // 0.000050BTC"; a rate below 0.0000005 would show as zero.
                            rateView.setText(String.format("2000 Points = %fBTC", finalRate));
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });

                } catch (JSONException e) {
                    // A malformed reply is only logged, leaving countryCode null and finalRate at
                    // its starting value.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        // 30-second timeout per attempt, with Volley's default number of retries and default
        // backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );

        // The application context is passed so the request queue does not hold a reference to this
        // activity.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Static, so each row holder keeps no reference to the activity; FirebaseRecyclerAdapter
     * creates it from the earning_item layout through this one-argument constructor.
     */
    public static class RecentViewHolder extends RecyclerView.ViewHolder {

        View view;

        TextView item_title, item_points, item_index;


        public RecentViewHolder(@NonNull View itemView) {
            super(itemView);

            view = itemView;

            // The three row fields are looked up once per holder and reused each time
            // populateViewHolder binds a new item.
            item_title = view.findViewById(R.id.item_title);
            item_points = view.findViewById(R.id.item_points);
            item_index = view.findViewById(R.id.item_index);
        }
    }
}
