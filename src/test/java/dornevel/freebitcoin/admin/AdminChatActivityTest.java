/*
 * Tests the admin chat screens: ChatsActivity lists every thread under chat with its read state
 * and opens it, and AdminChatActivity, launched with a uid extra, shows and sends the messages
 * under users/<uid>/chat. Each test starts from TestSupport.reset(). open() launches the thread
 * for u1 and idles so its first data is bound before any assert. Rows are fetched by adapter
 * position.
 */
package dornevel.freebitcoin.admin;

import static dornevel.freebitcoin.TestSupport.db;
import static dornevel.freebitcoin.TestSupport.idle;
import static dornevel.freebitcoin.TestSupport.texts;
import static dornevel.freebitcoin.TestSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import dornevel.freebitcoin.R;
import dornevel.freebitcoin.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import services.WebServices;

@RunWith(RobolectricTestRunner.class)
public class AdminChatActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private AdminChatActivity open() {
        AdminChatActivity activity = Robolectric.buildActivity(AdminChatActivity.class,
                new Intent().putExtra("uid", "u1")).setup().get();
        idle();
        return activity;
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this throws rather than returning a missing row.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the view if it is shown, else null. */
    private static String shown(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void chatsListEachThreadWithItsStatusAndOpenIt() {
        // Map.of has no iteration order, so the row order checked below comes from the screen
        // itself.
        db("chat").setValue(Map.of(
                "u1", Map.of("name", "Ann", "lastSent", "2024-01-01 10:00:00", "read", true),
                "u2", Map.of("name", "Bob", "lastSent", "2024-02-01 09:00:00", "read", false)));
        ChatsActivity activity = Robolectric.buildActivity(ChatsActivity.class).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.admin_chats_recycler);
        // Each row reads name, uid, lastSent, then status: read true shows Read in green, false
        // shows New in red.
        assertEquals(Arrays.asList("Ann", "u1", "2024-01-01 10:00:00", "Read"), texts(row(list, 0)));
        assertEquals(Arrays.asList("Bob", "u2", "2024-02-01 09:00:00", "New"), texts(row(list, 1)));
        TextView read = row(list, 0).findViewById(R.id.status), unread = row(list, 1).findViewById(R.id.status);
        assertEquals(activity.getColor(R.color.colorGreen), read.getCurrentTextColor());
        assertEquals(activity.getColor(R.color.colorRed), unread.getCurrentTextColor());

        row(list, 1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdminChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("u2", started.getStringExtra("uid"));
    }

    @Test
    public void aRowOpensItsOwnThreadAfterAnEarlierOneIsAdded() {
        db("chat/u2/name").setValue("Bob");
        ChatsActivity activity = Robolectric.buildActivity(ChatsActivity.class).setup().get();
        idle();
        // Ann's u1 thread, added after this capture, is expected to sort ahead of Bob's; the
        // captured view must still open u2, so a click handler that kept the position it was bound
        // at would open u1.
        View bob = row(activity.findViewById(R.id.admin_chats_recycler), 0);
        db("chat/u1/name").setValue("Ann");
        idle();
        bob.performClick();
        assertEquals("u2", shadowOf(activity).getNextStartedActivity().getStringExtra("uid"));
    }

    @Test
    public void openingMarksReadAndShowsEachSide() {
        // Starts unread, so the assert after opening shows that the screen itself set read to
        // true.
        db("chat/u1/read").setValue(false);
        // The admin's own sends are stored with side left (see the send test): stored right shows
        // in the left column with a date, left shows in the right column with none, and m3's
        // unparseable date is shown as written.
        db("users/u1/chat").setValue(Map.of(
                "m1", Map.of("message", "Hi", "side", "right", "date", "2020-01-01 10:00:00"),
                "m2", Map.of("message", "Hello", "side", "left", "date", "2020-01-01 10:05:00"),
                "m3", Map.of("message", "Later", "side", "right", "date", "soon")));
        RecyclerView list = open().findViewById(R.id.recycler_chat);
        assertEquals(true, value("chat/u1/read"));

        View user = row(list, 0), admin = row(list, 1);
        assertEquals("Hi", shown(user, R.id.chat_message_left));
        // A 2020 date is shown as relative time, so only its "ago" suffix is stable.
        assertTrue(shown(user, R.id.chat_date_left).contains("ago"));
        assertNull(shown(user, R.id.chat_message_right));
        assertNull(shown(user, R.id.chat_date_right));
        assertEquals("Hello", shown(admin, R.id.chat_message_right));
        assertNull(shown(admin, R.id.chat_message_left));
        assertNull(shown(admin, R.id.chat_date_left));
        assertNull(shown(admin, R.id.chat_date_right));
        assertEquals("soon", shown(row(list, 2), R.id.chat_date_left));
    }

    @Test
    public void sendNeedsAMessageThenWritesAndPushesIt() throws Exception {
        AdminChatActivity activity = open();
        EditText field = activity.findViewById(R.id.edit_chat);
        activity.findViewById(R.id.send).performClick();
        idle();
        assertEquals("Enter Message!", field.getError().toString());
        assertNull(value("users/u1/chat"));

        // open() already marked the thread read, so it is set back to false to prove that sending
        // sets it true again.
        db("chat/u1/read").setValue(false);
        field.setText("Hello");
        activity.findViewById(R.id.send).performClick();
        idle();
        Map<?, ?> messages = (Map<?, ?>) value("users/u1/chat");
        assertEquals(1, messages.size());
        Map<?, ?> message = (Map<?, ?>) messages.values().iterator().next();
        assertEquals("Hello", message.get("message"));
        assertEquals("left", message.get("side"));
        // The date is written as yyyy-MM-dd HH:mm:ss, and the same string goes to lastSent.
        assertTrue(((String) message.get("date")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(message.get("date"), value("chat/u1/lastSent"));
        assertEquals(true, value("chat/u1/read"));
        assertEquals("", field.getText().toString());

        // Waits until WebServices has recorded a push before reading its JSON body.
        TestSupport.waitFor(() -> !WebServices.pushed.isEmpty());
        JSONObject pushed = WebServices.pushed.get(0);
        // The message goes to the FCM topic named after the uid, at high priority.
        assertEquals("/topics/u1", pushed.getString("to"));
        assertEquals("high", pushed.getString("priority"));
        assertEquals("New Message From Chat Support", pushed.getJSONObject("data").getString("title"));
        assertEquals("Hello", pushed.getJSONObject("data").getString("message"));
        assertEquals("key=YOUR_FCM_SERVER_KEY", pushed.getString("authorization"));
    }

    @Test
    public void offlineBlocksSendingAndTryAgainReopens() {
        AdminChatActivity activity = open();
        // Goes offline after the screen opened: sending must only toast and write nothing.
        TestSupport.offline();
        ((EditText) activity.findViewById(R.id.edit_chat)).setText("Hi");
        activity.findViewById(R.id.send).performClick();
        idle();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(value("users/u1/chat"));

        // Reopening while offline shows the Not Internet dialog; its positive button restarts the
        // same thread, uid included, and finishes this instance.
        activity = open();
        assertEquals("Not Internet", TestSupport.dialogTitle());
        TestSupport.tap(AlertDialog.BUTTON_POSITIVE);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdminChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("u1", started.getStringExtra("uid"));
        assertTrue(activity.isFinishing());
    }
}
