/*
 * Activity whose creation only runs the base setup and titles the screen "My Account".
 */
package dornevel.freebitcoin;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("My Account");
    }
}
