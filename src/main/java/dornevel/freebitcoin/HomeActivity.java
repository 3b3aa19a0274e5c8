/*
 * Home menu where five buttons and three bottom navigation items each start another screen. The
 * context field is set before any wiring, because every click handler builds its Intent from it.
 * open ties one button id to one activity class.
 */
package dornevel.freebitcoin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class HomeActivity extends AppCompatActivity {

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setTitle("Free Bitcoin");
        context = this;

        // Each call captures its own target class in a separate listener, so the five buttons
        // never share a destination.
        open(R.id.spin, SpinActivity.class);
        open(R.id.puzzle, PuzzleActivity.class);
        open(R.id.value, ValueActivity.class);
        open(R.id.tasks, TasksActivity.class);
        open(R.id.wallet, WalletActivity.class);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        // The home item is selected before the listener is attached, so no screen starts during
        // setup.
        navigation.setSelectedItemId(R.id.ic_home);
        navigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.ic_wallet:
                                startActivity(new Intent(context, WalletActivity.class));
                                break;
                            case R.id.ic_info:
                                startActivity(new Intent(context, InfoActivity.class));
                                break;
                            case R.id.ic_account:
                                startActivity(new Intent(context, ProfileActivity.class));
                                break;
                        }
                        // Returning false keeps the bar marked on home after another screen
                        // starts. Tapping home itself matches no case and starts nothing.
                        return false;
                    }
                }
        );
    }

    private void open(int buttonId, final Class<?> activity) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, activity));
            }
        });
    }
}
