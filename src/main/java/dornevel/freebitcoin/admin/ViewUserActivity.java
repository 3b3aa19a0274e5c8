/*
 * Shows one user's earnings history, the children of that user's earnings node, as rows with a
 * title for the earning type, the points and a 1-based index. The uid extra, which UsersActivity
 * sends when a row is tapped, fixes the references in onCreate. The adapter is built in onStart
 * and cleaned up in onStop, so each time the screen becomes visible it gets a fresh listener, and
 * each time it is hidden that listener is removed.
 */
package dornevel.freebitcoin.admin;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import dornevel.freebitcoin.R;
import dornevel.freebitcoin.Recent;

public class ViewUserActivity extends AppCompatActivity {

    String uid;
    DatabaseReference userDB, recentDB;
    RecyclerView recyclerRecent;
    FirebaseRecyclerAdapter<Recent, RecentViewHolder> firebaseRecyclerAdapter;
    LinearLayoutManager linearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_user);
        // The uid extra names the user, and every reference below is built from it, so the caller
        // must set it.
        uid = getIntent().getStringExtra("uid");
        recyclerRecent = findViewById(R.id.recycler_recent);
        linearLayoutManager = new LinearLayoutManager(this);

        userDB = FirebaseDatabase.getInstance().getReference().child("users").child(uid);
        // Earnings sit under the user's own record, so this list shows only that user's entries.
        recentDB = userDB.child("earnings");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reversed so that the last earning child appears at the top.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        recyclerRecent.setLayoutManager(linearLayoutManager);
        recyclerRecent.setHasFixedSize(true);

        firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<Recent, RecentViewHolder>(Recent.class, R.layout.earning_item, RecentViewHolder.class
             , recentDB) {
            @Override
            protected void populateViewHolder(RecentViewHolder holder, Recent recent, int position) {
                // Maps each known type string to a title; any other string falls through to Earned
                // Points.
                switch (recent.getType()) {
                    case "refer":
                        holder.item_title.setText("Earned From Referring");
                        break;
                    case "rate":
                        holder.item_title.setText("Earned by Rating");
                        break;
                    case "reward":
                        holder.item_title.setText("Earned Watching Ads");
                        break;
                    case "puzzle":
                        holder.item_title.setText("Earned Playing Puzzle");
                        break;
                    case "quiz":
                        holder.item_title.setText("Earned Winning Quiz");
                        break;
                    case "twin":
                        holder.item_title.setText("Earned Finding Twins");
                        break;
                    case "spin":
                        holder.item_title.setText("Earned Spinning Wheel");
                        break;
                    default:
                        holder.item_title.setText("Earned Points");
                        break;
                }

                holder.item_points.setText(String.valueOf(recent.getPoints()));
                // position is the adapter index in query order, so with the reversed layout the
                // top row carries the highest number: three earnings read 3, 2, 1 from top to
                // bottom.
                holder.item_index.setText(String.valueOf(position + 1));
            }
        };

        recyclerRecent.setAdapter(firebaseRecyclerAdapter);
    }

    @Override
    protected void onStop() {
        // Removes the listener of the adapter built in onStart, so repeated start and stop cycles
        // do not pile up listeners on the earnings node.
        firebaseRecyclerAdapter.cleanup();
        super.onStop();
    }

    /**
     * Holds the three text views that each earning row fills.
     */
    public static class RecentViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView item_title,item_points,item_index;

        public RecentViewHolder(@NonNull View itemView) {
            super(itemView);
            this.view = itemView;
            item_title = view.findViewById(R.id.item_title);
            item_points = view.findViewById(R.id.item_points);
            item_index = view.findViewById(R.id.item_index);
        }
    }
}
