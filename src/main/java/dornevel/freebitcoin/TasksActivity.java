/*
 * Shows the tasks screen by inflating activity_tasks, with no other behaviour of its own.
 */
package dornevel.freebitcoin;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class TasksActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasks);
    }
}
