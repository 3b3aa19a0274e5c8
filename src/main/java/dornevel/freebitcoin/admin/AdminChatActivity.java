/*
 * Admin-side chat screen for one user, whose id arrives as the "uid" intent extra. Messages are
 * read from users/<uid>/chat by a FirebaseRecyclerAdapter that onStart builds and onStop tears
 * down. The send button pushes a new entry there, updates the chat/<uid> summary (lastSent, read)
 * and then posts an FCM topic message to /topics/<uid> through the shared Volley queue. A global
 * layout listener detects the soft keyboard and scrolls to the newest message once per opening.
 */
package dornevel.freebitcoin.admin;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import dornevel.freebitcoin.Chat;
import dornevel.freebitcoin.MySingleton;
import dornevel.freebitcoin.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

public class AdminChatActivity extends AppCompatActivity {

    /**
     * Latch against repeated onGlobalLayout calls: set when the keyboard is first seen as open and
     * cleared when it closes, so each opening scrolls to the bottom only once.
     */
    boolean scrollingToBottom=false;

    RecyclerView chatRecycler;
    EditText chatEdit;
    String uid;
    private DatabaseReference chatDB,rootChatDB,pushDB;
    FirebaseRecyclerAdapter<Chat, ChatViewHolder> firebaseRecyclerAdapter ;
    LinearLayoutManager linearLayoutManager;
    /**
     * Text and timestamp of the most recent send, overwritten on every click.
     */
    String date,message;

    //for sending message...
    String TOPIC ;
    /**
     * Filled in by initNotification for each send rather than at construction, because the topic
     * depends on uid.
     */
    String NOTIFICATION_TITLE;
    String NOTIFICATION_MESSAGE ;


    //for notification...
    private final String FCM_API = "https://fcm.googleapis.com/fcm/send";
    /**
     * Sent as the Authorization header of every FCM request; the "key=" prefix is the form the
     * fcm/send endpoint expects.
     */
    private final String serverKey =
            "key=" + "YOUR_FCM_SERVER_KEY";
    private final String contentType = "application/json";
    final String TAG = "NOTIFICATION TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_chat);

        chatRecycler=findViewById(R.id.recycler_chat);
        chatEdit=findViewById(R.id.edit_chat);
        uid=getIntent().getStringExtra("uid");
        setTitle(uid);
        linearLayoutManager=new LinearLayoutManager(this);

        // Per-user message list: the adapter reads it, and the send handler appends to it.
        chatDB= FirebaseDatabase.getInstance().getReference().child("users").child(uid).child("chat");
        // Root of the per-user conversation summaries; chat/<uid> holds the lastSent and read
        // flags.
        rootChatDB=FirebaseDatabase.getInstance().getReference().child("chat");

        // Opening the conversation marks it as read.
        rootChatDB.child(uid).child("read").setValue(true);

        ConnectivityManager connectivityManager= (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager != null ?connectivityManager.getActiveNetworkInfo():null;
        // Connectivity is checked once here; the send listener is attached only when a network is
        // reported, otherwise the dialog below is shown instead.
        boolean isConnected = activeNetwork != null;if (isConnected){
            findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConnectivityManager connectivityManager= (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = connectivityManager != null ?connectivityManager.getActiveNetworkInfo():null;
                    // Checked again at click time because the connection can drop after the screen
                    // was created.
                    boolean isConnected = activeNetwork != null;if (isConnected){
                        message=chatEdit.getText().toString();
                        // An empty field sets an error and nothing is written or sent;
                        // whitespace-only text passes this check.
                        if (message.equals("")){
                            chatEdit.setError("Enter Message!");
                        }else {
                            Calendar calendar= Calendar.getInstance();
                            // This pattern must match the one populateViewHolder parses, or
                            // received dates fall back to raw text.
                            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            date=simpleDateFormat.format(calendar.getTime());
                            // push() creates a time-ordered unique key, so the adapter lists
                            // messages in send order.
                            pushDB=chatDB.push();
                            pushDB.child("message").setValue(message);
                            // "left" marks an admin message; populateViewHolder draws these in the
                            // right-hand views.
                            pushDB.child("side").setValue("left");
                            pushDB.child("date").setValue(date);
                            rootChatDB.child(uid).child("lastSent").setValue(date);
                            rootChatDB.child(uid).child("read").setValue(true);
                            chatEdit.setText("");
                            // The notification goes out right after the writes are issued and does
                            // not wait for them to succeed.
                            initNotification(message);
                        }
                    }else {
                        Toast.makeText(AdminChatActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                    }

                }
            });
        }else {

            //if the internet is not connected alert the user...

            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setTitle("Not Internet");
            builder.setMessage("Check your Internet Connection");
            builder.setCancelable(false);
            builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // "Try Again" restarts this screen with the same uid and finishes the current
                    // one, so the back stack holds only one copy.
                    Intent intent=new Intent(AdminChatActivity.this,AdminChatActivity.class);
                    intent.putExtra("uid",uid);
                    startActivity(intent);
                    finish();
                }
            });
            builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    finish();
                }
            });
            builder.show();
        }


        final RecyclerView contentView=chatRecycler;
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                Rect bounds = new Rect();
                contentView.getWindowVisibleDisplayFrame(bounds);

                // Height hidden below the visible frame. For example, with a 2000 px root and a
                // visible bottom at 1200, the difference is 800, which exceeds 300 (15%), so the
                // keyboard counts as shown.
                int heightDiff = contentView.getRootView().getHeight() - bounds.bottom;
                if (heightDiff > contentView.getRootView().getHeight() * 0.15) {
                    // 15% of total screen height

                    // Important: Prevent keyboard show/hide race condition here!

                    if (!scrollingToBottom) {
                        scrollingToBottom = true;
                        scrollRecyclerViewToBottom(chatRecycler);
                    }

                    // Keyboard is showing

                } else {
                    // Keyboard is hidden
                    scrollingToBottom = false;
                }
            }

        });


    }
    /**
     * Jumps to the last item; it does nothing when there is no adapter or the list is empty, which
     * avoids scrollToPosition(-1).
     */
    private static void scrollRecyclerViewToBottom(final RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null && adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Top-down order with the oldest message first; new messages are revealed by the insert
        // observer below.
        linearLayoutManager.setReverseLayout(false);
        linearLayoutManager.setStackFromEnd(false);
        chatRecycler.setLayoutManager(linearLayoutManager);
        chatRecycler.setHasFixedSize(true);
        // A new adapter bound to chatDB is built on each start; populateViewHolder runs for every
        // entry as it is shown.
        firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<Chat, ChatViewHolder>(Chat.class,R.layout.chat_item,ChatViewHolder.class,chatDB) {
            @Override
            protected void populateViewHolder(ChatViewHolder viewHolder, Chat model, int position) {
                // Entries without a side are not bound at all.
                if (model.getSide()!=null){
                    // Admin messages show as a right-hand bubble with no date; every other side
                    // shows as a left-hand bubble with a relative date.
                    if (model.getSide().equals("left")){
                        viewHolder.title_right.setText(model.getMessage());
                        // Holders are recycled between both kinds of message, so each branch must
                        // reset all four views' visibility.
                        if (viewHolder.title_right.getVisibility()== View.GONE)
                            viewHolder.title_right.setVisibility(View.VISIBLE);
                        if (viewHolder.date_right.getVisibility()==View.VISIBLE)
                            viewHolder.date_right.setVisibility(View.GONE);
                        if (viewHolder.title_left.getVisibility()==View.VISIBLE)
                            viewHolder.title_left.setVisibility(View.GONE);
                        if (viewHolder.date_left.getVisibility()==View.VISIBLE)
                            viewHolder.date_left.setVisibility(View.GONE);
                    }else {
                        if (viewHolder.title_left.getVisibility()==View.GONE)
                            viewHolder.title_left.setVisibility(View.VISIBLE);
                        if (viewHolder.date_left.getVisibility()==View.GONE)
                            viewHolder.date_left.setVisibility(View.VISIBLE);
                        if (viewHolder.title_right.getVisibility()==View.VISIBLE)
                            viewHolder.title_right.setVisibility(View.GONE);
                        if (viewHolder.date_right.getVisibility()==View.VISIBLE)
                            viewHolder.date_right.setVisibility(View.GONE);
                        viewHolder.title_left.setText(model.getMessage());
                        // PrettyTime turns the parsed time into relative text such as "5 minutes
                        // ago"; if parsing fails, the stored string is shown as is.
                        if (model.getDate()!=null){
                                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                try {
                                    Date date=simpleDateFormat.parse(model.getDate());
                                    PrettyTime p = new PrettyTime();
                                    viewHolder.date_left.setText(p.format(date));
                                }catch (ParseException e){
                                    e.printStackTrace();
                                    viewHolder.date_left.setText(model.getDate());
                                }

                        }

                    }

                }
            }
        };
        chatRecycler.setAdapter(firebaseRecyclerAdapter);
        firebaseRecyclerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {


            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                int messageCount = firebaseRecyclerAdapter.getItemCount();
                int lastVisiblePosition =
                        linearLayoutManager.findLastCompletelyVisibleItemPosition();
                // If the recycler view is initially being loaded or the
                // user is at the bottom of the list, scroll to the bottom
                // of the list to show the newly added message.
                boolean loading = lastVisiblePosition == -1;
                // True when the insert is at the end and the previous last item was fully visible.
                // With 10 items after inserting at 9 and item 8 visible, it scrolls to 9; if the
                // user had scrolled up to item 4, it does not.
                boolean atBottom = positionStart >= messageCount - 1 &&
                        lastVisiblePosition == positionStart - 1;
                if (loading || atBottom) {
                    chatRecycler.scrollToPosition(positionStart);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        // Detaches the adapter's database listener; onStart creates a fresh adapter when the
        // screen returns.
        firebaseRecyclerAdapter.cleanup();
        super.onStop();
    }

    /**
     * Caches the left and right message/date pairs of chat_item so binding does not repeat view
     * lookups.
     */
    public static class ChatViewHolder extends RecyclerView.ViewHolder{
        View view;
        TextView date_left,title_left,date_right,title_right;
        public ChatViewHolder(View itemView) {
            super(itemView);
            view=itemView;
            date_left=view.findViewById(R.id.chat_date_left);
            title_left=view.findViewById(R.id.chat_message_left);

            date_right=view.findViewById(R.id.chat_date_right);
            title_right=view.findViewById(R.id.chat_message_right);

        }
    }

    /**
     * Builds the FCM payload: addressed to the user's topic, high priority, with title and text
     * under "data", which FCM hands to the receiving app instead of displaying it itself.
     */
    private void initNotification(String message){

        TOPIC = "/topics/"+uid;
        NOTIFICATION_TITLE = "New Message From Chat Support";
        NOTIFICATION_MESSAGE = message;

        JSONObject notification = new JSONObject();
        JSONObject notificationBody = new JSONObject();
        try {
            notificationBody.put("title", NOTIFICATION_TITLE);
            notificationBody.put("message", NOTIFICATION_MESSAGE);

            notification.put("to", TOPIC);
            notification.put("priority","high");
            notification.put("data", notificationBody);
        } catch (JSONException e) {
            // A failed put is only logged; whatever was built is still sent.
            Log.e(TAG, "onCreate: " + e.getMessage() );
        }
        sendNotification(notification);
    }

    private void sendNotification(JSONObject notification) {
        // Volley sends this as a POST because a JSON body is supplied; success and failure are
        // only logged, never shown to the admin.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(FCM_API, notification,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG, "onResponse: " + response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i(TAG, "onErrorResponse: Didn't work");
                    }
                }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", serverKey);
                params.put("Content-Type", contentType);
                return params;
            }
        };
        // Passes the application context, not the activity, to the shared request queue.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }
}
