/*
 * Admin screen that lists every child of "countries" with its rate shown as a percentage, and
 * writes a new rate for a typed country code. A live listener rebuilds the whole list on every
 * change. A value saved with the Set button therefore appears once the database reports it back,
 * with no local refresh.
 */
package dornevel.freebitcoin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Admin list of each country's share of the point rate, "countries/<code>/rate", a whole
 * percentage that WalletActivity reads (10 where a country has none).
 */
public class PointRateActivity extends AppCompatActivity {

    Context context;
    DatabaseReference countryDB;
    EditText codeEdit, rateEdit;
    TextView countryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_rate);
        setTitle("Countries");
        context = this;
        codeEdit = findViewById(R.id.countryCode);
        rateEdit = findViewById(R.id.countryRate);
        countryList = findViewById(R.id.countryList);

        countryDB = FirebaseDatabase.getInstance().getReference().child("countries");
        countryDB.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                StringBuilder list = new StringBuilder();
                for (DataSnapshot country : dataSnapshot.getChildren()) {
                    // Each line reads "CODE: N%", for example "US: 15%". A country with no rate
                    // child prints "null%", because the snapshot yields null and StringBuilder
                    // appends it as text.
                    list.append(country.getKey()).append(": ")
                            .append(country.child("rate").getValue(Integer.class)).append("%\n");
                }
                countryList.setText(list.toString());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A failed or denied read shows the error as a long toast and leaves the list as
                // it was.
                Toast.makeText(context, databaseError.toString(), Toast.LENGTH_LONG).show();
            }
        });

        findViewById(R.id.setRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming and upper-casing mean " us " and "US" write to the same node.
                String code = codeEdit.getText().toString().trim().toUpperCase();
                String rate = rateEdit.getText().toString();
                if (code.equals("") || rate.equals("")) {
                    rateEdit.setError("Enter a Code and a Rate");
                } else {
                    // Integer.valueOf accepts only whole numbers such as 15; text like "12.5"
                    // throws NumberFormatException here. The write replaces only the rate child
                    // and leaves the country's other children alone.
                    countryDB.child(code).child("rate").setValue(Integer.valueOf(rate));
                }
            }
        });
    }
}
