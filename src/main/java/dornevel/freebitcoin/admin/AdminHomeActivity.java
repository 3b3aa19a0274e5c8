/*
 * Admin dashboard. A single value listener on the database root mirrors adminUid, pointRate, url
 * and three boolean flags into fields, the rate field and the button labels. The toggle buttons
 * write the negation of the mirrored flag, and the same listener then refreshes their text and
 * colour. The other buttons open the chats, point-rate and users screens, open the store url,
 * subscribe to the adminUid topic, or copy or store the signed-in user's uid. The listener is
 * removed in onDestroy.
 */
package dornevel.freebitcoin.admin;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import dornevel.freebitcoin.PointRateActivity;
import dornevel.freebitcoin.R;

public class AdminHomeActivity extends AppCompatActivity {

    /**
     * Mirrors of the database flags, false until the first snapshot arrives; the toggle handlers
     * write their negation.
     */
    boolean isUnderMaintenance=false;
    boolean isShowingRate=false;
    boolean isShowingReward=false;
    String adminUid;
    DatabaseReference rootDB;
    ValueEventListener rootListener;
    Context context;
    ProgressDialog loading;
    Button underMaintenanceBut,showRateBut,showRewardBut;
    /**
     * pointRate is the last stored rate, and newPointRate is the value typed when submitting.
     */
    String pointRate,url,newPointRate;
    EditText editPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_home);
        setTitle("Admin Home");
        context=this;
        editPoint=findViewById(R.id.pointRateEdit);
        underMaintenanceBut=findViewById(R.id.underMaintenance);
        showRateBut=findViewById(R.id.showRate);
        showRewardBut=findViewById(R.id.showReward);

        // Blocks the screen until the first snapshot or an error arrives.
        loading = ProgressDialog.show(context, "", "Loading...", true);
        loading.setCancelable(false);
        loading.show();
        rootDB=FirebaseDatabase.getInstance().getReference();
        // Listening at the root means any change anywhere in the database re-runs this method;
        // keys missing from a snapshot leave the previous field values in place.
        rootListener = rootDB.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                loading.dismiss();
                if (dataSnapshot.hasChild("adminUid")){
                    adminUid=dataSnapshot.child("adminUid").getValue(String.class);
                }

                if (dataSnapshot.hasChild("pointRate")){
                    pointRate=dataSnapshot.child("pointRate").getValue(String.class);
                    // Overwrites the edit field on every snapshot, so unsaved typing is replaced
                    // whenever any data changes.
                    editPoint.setText(pointRate);
                }

                if (dataSnapshot.hasChild("url")){
                   url=dataSnapshot.child("url").getValue(String.class);
                }

                if (dataSnapshot.hasChild("underMaintenance")){
                    isUnderMaintenance=dataSnapshot.child("underMaintenance").getValue(Boolean.class);
                    // Labels name the action a click will take; primary colour means the flag is
                    // on, green means it is off.
                    if (isUnderMaintenance){
                        underMaintenanceBut.setText("Cancel Maintenance");
                        underMaintenanceBut.setBackgroundColor(getColor(R.color.colorPrimary));
                    }else {
                        underMaintenanceBut.setText("Set Under Maintenance");
                        underMaintenanceBut.setBackgroundColor(getColor(R.color.colorGreen));
                    }
                }

                if (dataSnapshot.hasChild("showRate")){
                    isShowingRate=dataSnapshot.child("showRate").getValue(Boolean.class);
                    if (isShowingRate){
                        showRateBut.setText("Hide Rate");
                        showRateBut.setBackgroundColor(getColor(R.color.colorPrimary));
                    }else {
                        showRateBut.setText("Show Rate");
                        showRateBut.setBackgroundColor(getColor(R.color.colorGreen));
                    }
                }

                if (dataSnapshot.hasChild("showReward")){
                    isShowingReward=dataSnapshot.child("showReward").getValue(Boolean.class);
                    if (isShowingReward){
                        showRewardBut.setText("Hide Reward");
                        showRewardBut.setBackgroundColor(getColor(R.color.colorPrimary));
                    }else {
                        showRewardBut.setText("Show Reward");
                        showRewardBut.setBackgroundColor(getColor(R.color.colorGreen));
                    }
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                loading.dismiss();
                Toast.makeText(context, databaseError.toString(), Toast.LENGTH_LONG).show();
                // A cancelled read closes the dashboard.
                finish();
            }
        });

        findViewById(R.id.chats).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,ChatsActivity.class);
                startActivity(intent);

            }
        });

        findViewById(R.id.countries).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,PointRateActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until the first snapshot has supplied adminUid.
                if (adminUid!=null){
                    FirebaseMessaging.getInstance().subscribeToTopic(adminUid).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Toast.makeText(context, "Subscribed", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the signed-in user's uid, which FirebaseAuth returns as null when nobody
                // is signed in.
                ClipData clip = ClipData.newPlainText("Free BitCoin", FirebaseAuth.getInstance().getUid());
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
                Toast.makeText(context, "Copied!", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.setUid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the current user as adminUid; the root listener then updates the field.
                rootDB.child("adminUid").setValue(FirebaseAuth.getInstance().getUid());
            }
        });


        underMaintenanceBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the opposite of the mirrored value; the label changes only when the
                // listener reports the new value.
                rootDB.child("underMaintenance").setValue(!isUnderMaintenance);
            }
        });
        showRewardBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootDB.child("showReward").setValue(!isShowingReward);
            }
        });
        showRateBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootDB.child("showRate").setValue(!isShowingRate);
            }
        });

        findViewById(R.id.submitPointRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newPointRate=editPoint.getText().toString();
                // Writes only when a rate has already been loaded and the typed value differs:
                // with a stored "10", typing "10" writes nothing, while typing "12" writes "12".
                if (pointRate != null && !pointRate.equals("")&& !newPointRate.equals(pointRate)){
                    rootDB.child("pointRate").setValue(newPointRate);
                }
            }
        });

        findViewById(R.id.store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a url has been loaded.
                if (url != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });

        findViewById(R.id.users).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,UsersActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Detaches the root listener so snapshots no longer reach a destroyed screen.
        rootDB.removeEventListener(rootListener);
        super.onDestroy();
    }
}
