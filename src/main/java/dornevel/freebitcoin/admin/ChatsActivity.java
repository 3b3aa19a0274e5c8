/*
 * Lists every child of the database's chat node as a row with a name, the child's key, a last-sent
 * value and a Read or New status, and opens AdminChatActivity when a row is tapped. The adapter is
 * built once in onCreate on the chat reference itself, so it keeps following that node until
 * onDestroy calls cleanup. The tapped row's key is passed on as the uid extra.
 */
package dornevel.freebitcoin.admin;

import android.content.Context;
import android.content.Intent;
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

public class ChatsActivity extends AppCompatActivity {

    DatabaseReference chatsDB;
    RecyclerView chats;
    FirebaseRecyclerAdapter<Chat, ChatViewHolder> firebaseRecyclerAdapter;
    Context context;
    LinearLayoutManager linearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setTitle("Chats");
        setContentView(R.layout.activity_chats);

        chatsDB = FirebaseDatabase.getInstance().getReference().child("chat");
        chats = findViewById(R.id.admin_chats_recycler);
        linearLayoutManager = new LinearLayoutManager(this);
        // Reverse layout with stack-from-end shows the adapter's last child first, so children a,
        // b, c read c, b, a from top to bottom.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        chats.setLayoutManager(linearLayoutManager);
        chats.setHasFixedSize(true);

        // The adapter listens on the whole chat node with no ordering query, so rows come in the
        // database's key order before the reversal above.
        firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<Chat, ChatViewHolder>(Chat.class, R.layout.admin_chats_item, ChatViewHolder.class
                , chatsDB) {
            @Override
            protected void populateViewHolder(final ChatViewHolder holder, Chat chat, final int position) {
                holder.name.setText(chat.getName());
                // The uid view shows the row's database key, not a field of Chat.
                holder.uid.setText(getRef(position).getKey());
                holder.lastSent.setText(chat.getLastSent());

                // An unread chat is marked New in red, a read one Read in green, and the status is
                // recomputed whenever the row is rebound.
                if (chat.read) {
                    holder.status.setText("Read");
                    holder.status.setTextColor(getResources().getColor(R.color.colorGreen));
                } else {
                    holder.status.setText("New");
                    holder.status.setTextColor(getResources().getColor(R.color.colorRed));
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AdminChatActivity.class);
                        // getRef is called when the row is tapped, with the row's position then.
                        intent.putExtra("uid",getRef(holder.getAdapterPosition()).getKey());
                        startActivity(intent);
                    }
                });
            }
        };
        chats.setAdapter(firebaseRecyclerAdapter);
    }

    @Override
    protected void onDestroy() {
        // cleanup detaches the listener of the adapter created in onCreate, so the chat node stops
        // feeding rows once the activity is gone.
        firebaseRecyclerAdapter.cleanup();
        super.onDestroy();
    }

    /**
     * The holder resolves its four text views once at construction; lastSent is bound to the view
     * with id date.
     */
    public static class ChatViewHolder extends RecyclerView.ViewHolder {
        View view;

        TextView name,uid,status,lastSent;

        public ChatViewHolder(@NonNull View itemView) {
            super(itemView);
            this.view = itemView;

            name = view.findViewById(R.id.name);
            uid = view.findViewById(R.id.uid);
            status = view.findViewById(R.id.status);
            lastSent = view.findViewById(R.id.date);
        }

    }
}
