/*
 * Admin screen that lists the users node as Firebase-backed rows, each with a Block or Unblock
 * toggle that writes the user's blocked flag and a tap that opens ViewUserActivity with the user's
 * key. One layout manager and one adapter field are shared: setAdapter orders the whole node by a
 * chosen child, searchAdapter narrows it to a prefix match, and both clean up the previous adapter
 * before attaching their own. onCreate, the filter button and the search box drive these two
 * methods, while a single count read sets the title. A non-cancellable loading dialog is shared by
 * all paths.
 */
package dornevel.freebitcoin.admin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import dornevel.freebitcoin.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class UsersActivity extends AppCompatActivity {

    /**
     * Root of the users node; every query and every block write goes through it.
     */
    private DatabaseReference usersDatabase;
    RecyclerView usersList;
    FirebaseRecyclerAdapter<Users, UsersViewHolder> firebaseRecyclerAdapter;

    /**
     * A single instance is shared across rebuilds; each rebuild sets its reverse flags before
     * reattaching it.
     */
    LinearLayoutManager linearLayoutManager;
    ProgressDialog wait;

    private Spinner spinner1;
    private Spinner spinner2;
    private Spinner searchType;

    /**
     * selected holds the order-by child chosen in spinner1; selectedBool holds spinner2's choice
     * and decides whether the list is reversed.
     */
    private String selected;
    boolean selectedBool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users);

        // Matches the initial setAdapter call below, which also reverses.
        selectedBool = true;

        setTitle("All Users");

        // The dialog cannot be cancelled. It closes when a row is bound, or when the count read
        // below finds no users or is cancelled.
        wait = ProgressDialog.show(this, "", "Loading...", true);
        wait.setCancelable(false);
        wait.show();

        usersList = findViewById(R.id.rcUsersAdmin);
        linearLayoutManager = new LinearLayoutManager(this);

        usersDatabase = FirebaseDatabase.getInstance().getReference().child("users");

        spinner1 = findViewById(R.id.spinner1);
        spinner2 = findViewById(R.id.spinner2);

        Button filter = findViewById(R.id.filterBut);

        // spinner2 offers only the strings true and false, so Boolean.valueOf on its selected item
        // yields the matching boolean.
        List<String> list = new ArrayList<String>();
        list.add("true");
        list.add("false");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(dataAdapter);


        // searchType's entries come from the layout; the selected text is used unchanged as the
        // child key for the prefix search.
        searchType = findViewById(R.id.searchType);

        EditText editText = findViewById(R.id.searchValue);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence searchV, int start, int before, int count) {
                // Each keystroke rebuilds the adapter: any text runs a prefix search on the chosen
                // field, and clearing the box returns to the default order by joined, reversed.
                if (searchV.length() > 0)
                    searchAdapter(searchV.toString(), searchType.getSelectedItem().toString());
                else
                    setAdapter("joined", true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Only records the choice; the list changes only when the filter button is
                // pressed.
                selected = parent.getItemAtPosition(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });


        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Like spinner1, the value is only stored here and applied on the filter click.
                selectedBool = Boolean.valueOf(parent.getItemAtPosition(pos).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both spinners are read again at click time, so the filter uses their current
                // items whatever the listeners stored.
                selected = spinner1.getSelectedItem().toString();
                selectedBool = Boolean.valueOf(spinner2.getSelectedItem().toString());
                setAdapter(selected, selectedBool);
            }
        });

        // Default view: ordered by joined and reversed, so the largest joined value, compared as
        // text, shows first.
        setAdapter("joined", true);

        // One-shot read of every user, used to show the count in the title. If the node is missing
        // or the read is cancelled, the title stays "All Users" and the loading dialog closes.
        usersDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // getChildrenCount counts direct children, so 42 user records give the title User
                // Count:42; when users exist, the dialog is left for the first bound row to close.
                if (snapshot.exists())
                    setTitle("User Count:" + snapshot.getChildrenCount());
                else
                    wait.dismiss();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                wait.dismiss();
            }
        });
    }

    /**
     * Rebuilds the list ordered by the orderBy child; reverse true shows the highest value first
     * and false the lowest first, so a call with joined and true puts the latest joined text at
     * the top.
     */
    public void setAdapter(String orderBy, boolean reverse) {

        // Both flags move together, so the list is either fully reversed or in plain query order.
        linearLayoutManager.setReverseLayout(reverse);
        linearLayoutManager.setStackFromEnd(reverse);
        usersList.setLayoutManager(linearLayoutManager);
        usersList.setHasFixedSize(true);

        // Every call builds a fresh adapter on a new query and replaces the one currently attached
        // to the list, which stops following its query.
        if (firebaseRecyclerAdapter != null)
            firebaseRecyclerAdapter.cleanup();
        // orderByChild sorts on the chosen child, and children lacking it sort first, so with
        // reverse true they end up at the bottom.
        firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<Users, UsersViewHolder>(Users.class, R.layout.usersitem,
                UsersViewHolder.class, usersDatabase.orderByChild(orderBy)) {
            @Override
            protected void populateViewHolder(final UsersViewHolder viewHolder, Users users, final int i) {
                // The key is read once at bind time and captured by the block handlers below, so a
                // toggle writes to the user shown when the row was bound.
                final String key = getRef(viewHolder.getAdapterPosition()).getKey();
                // Blocked users get a green Unblock button that writes false, the others a red
                // Block button that writes true; the write changes the row's data, the adapter
                // rebinds the row and the label flips.
                if (users.isBlocked()) {
                    viewHolder.blocked.setText("Unblock");

                    viewHolder.blocked.setBackgroundColor(getColor(R.color.colorGreen));

                    viewHolder.blocked.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            usersDatabase.child(key).child("blocked").setValue(false);
                        }
                    });
                } else {
                    viewHolder.blocked.setText("Block");
                    viewHolder.blocked.setBackgroundColor(getColor(R.color.colorRed));

                    viewHolder.blocked.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            usersDatabase.child(key).child("blocked").setValue(true);

                        }
                    });
                }


                // These setters look up their target views on each call.
                viewHolder.setName(users.getName());
                viewHolder.setEmail(users.getEmail());
                viewHolder.setReg(users.getJoined());
                viewHolder.setLog(users.getLastJoined());
                viewHolder.setPoints(users.getTotalPoints());
                viewHolder.setRefers(users.getReferPoints());
                viewHolder.setUid(getRef(viewHolder.getAdapterPosition()).getKey());
                viewHolder.setRated(users.isRated());

                // Unlike the block handlers, the open handler reads the position at tap time and
                // fetches the key then.
                viewHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(UsersActivity.this, ViewUserActivity.class);
                        int position = viewHolder.getAdapterPosition();
                        intent.putExtra("uid", getRef(position).getKey());
                        startActivity(intent);
                    }
                });

                // The loading dialog closes here, in the search adapter, and when there are no users.
                wait.dismiss();
            }
        };

        usersList.setAdapter(firebaseRecyclerAdapter);

    }

    /**
     * Same row binding as setAdapter, but the query keeps only children whose type child begins
     * with searchV, and the list is always reversed; for searchV jo on name, joe and john match
     * and john shows above joe.
     */
    public void searchAdapter(String searchV, String type) {

        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        usersList.setLayoutManager(linearLayoutManager);
        usersList.setHasFixedSize(true);

        // Cleaning up first stops the old query from updating rows once the new adapter takes
        // over, and every keystroke passes through here.
        if (firebaseRecyclerAdapter != null)
            firebaseRecyclerAdapter.cleanup();
        // prefix search: "\uf8ff" is a high code point, so endAt covers every value starting with searchV
        firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<Users, UsersViewHolder>(Users.class, R.layout.usersitem,
                UsersViewHolder.class, usersDatabase.orderByChild(type).startAt(searchV).endAt(searchV + "\uf8ff")) {
            @Override
            protected void populateViewHolder(final UsersViewHolder viewHolder, Users users, final int i) {
                // The key is captured at bind time, as in setAdapter.
                final String key = getRef(viewHolder.getAdapterPosition()).getKey();
                if (users.isBlocked()) {
                    viewHolder.blocked.setText("Unblock");

                    viewHolder.blocked.setBackgroundColor(getColor(R.color.colorGreen));

                    viewHolder.blocked.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            usersDatabase.child(key).child("blocked").setValue(false);
                        }
                    });
                } else {
                    viewHolder.blocked.setText("Block");
                    viewHolder.blocked.setBackgroundColor(getColor(R.color.colorRed));

                    viewHolder.blocked.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            usersDatabase.child(key).child("blocked").setValue(true);

                        }
                    });
                }
                viewHolder.setName(users.getName());
                viewHolder.setEmail(users.getEmail());
                viewHolder.setReg(users.getJoined());
                viewHolder.setLog(users.getLastJoined());
                viewHolder.setPoints(users.getTotalPoints());
                viewHolder.setRefers(users.getReferPoints());
                viewHolder.setUid(getRef(viewHolder.getAdapterPosition()).getKey());
                viewHolder.setRated(users.isRated());

                viewHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(UsersActivity.this, ViewUserActivity.class);
                        int position = viewHolder.getAdapterPosition();
                        intent.putExtra("uid", getRef(position).getKey());
                        startActivity(intent);
                    }
                });
                // Runs on every bound row, so the dialog also closes once any search result
                // appears.
                wait.dismiss();
            }
        };

        usersList.setAdapter(firebaseRecyclerAdapter);

    }


    /**
     * The holder caches only the root view and the block button; the other fields are found by id
     * each time a setter runs.
     */
    public static class UsersViewHolder extends RecyclerView.ViewHolder {

        View view;
        TextView blocked;

        public UsersViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;

            blocked = view.findViewById(R.id.userBLocked);
        }


        void setEmail(String email) {
            TextView textView = view.findViewById(R.id.userEmail);
            textView.setText(email);
        }

        void setName(String name) {
            TextView textView = view.findViewById(R.id.userName);
            textView.setText(name);
        }

        void setUid(String uid) {
            TextView textView = view.findViewById(R.id.userUid);
            textView.setText(uid);
        }

        /**
         * The flag is shown as text, giving Rated: true or Rated: false.
         */
        void setRated(boolean rated) {
            TextView textView = view.findViewById(R.id.userRated);
            textView.setText(String.format("Rated: %s", rated));
        }

        void setReg(String registered) {
            TextView textView = view.findViewById(R.id.userJoined);
            textView.setText(String.format("Reg: %s", registered));
        }

        void setLog(String lastJoined) {
            TextView textView = view.findViewById(R.id.userLastJoined);
            textView.setText(String.format("Log: %s", lastJoined));
        }

        /**
         * A total of 120 shows as Points: 120; setRefers does the same with the Refers prefix.
         */
        void setPoints(int points) {
            TextView textView = view.findViewById(R.id.points);
            textView.setText(String.format("Points: %s", String.valueOf(points)));
        }
        void setRefers(int points) {
            TextView textView = view.findViewById(R.id.refers);
            textView.setText(String.format("Refers: %s", String.valueOf(points)));
        }

    }

}
