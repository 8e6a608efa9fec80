/*
 * Exercises ChatActivity end to end. History and photo uploads go to an HTTPS MockWebServer
 * through a dispatcher, while chat messages travel as Packets over MQTT to a TestHost.Server.
 * setUp logs in as u1 and starts the backend; start opens a chat with u2, named Bob, and waits for
 * the three history items. Tests that send or receive create the Server before TestHost.connect,
 * so its subscription exists before the app publishes. Upload replies are queued in uploads and
 * handed out in order, one per upload request.
 */
package cn.gov.vallenor.app.activity;

import static cn.gov.vallenor.app.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.gov.vallenor.app.R;
import cn.gov.vallenor.app.TestHost;
import cn.gov.vallenor.app.adapter.ChatAdapter;
import cn.gov.vallenor.app.bean.message.ImageMsgBody;
import cn.gov.vallenor.app.bean.message.Message;
import cn.gov.vallenor.app.bean.message.MsgSendStatus;
import cn.gov.vallenor.app.bean.message.MsgType;
import cn.gov.vallenor.app.bean.message.TextMsgBody;

import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.pellalio.vcs.Models;
import com.pellalio.vcs.Packet;
import com.pellalio.vcs.Register;
import com.pellalio.vcs.util.MessageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * Fresh for each test instance, so each test's vcs/<token> topic is its own.
     */
    private final String token = UUID.randomUUID().toString();
    private MockWebServer backend;
    private ChatActivity chat;
    private List<Message> bubbles;
    /**
     * Filled by the test thread and emptied on the server's dispatcher thread, hence a concurrent
     * queue; the volatile fields below cross threads the same way.
     */
    private final Queue<MockResponse> uploads = new ConcurrentLinkedQueue<>();
    private volatile String uploaded;
    /**
     * Three items. u1's text shows as sent, matching the logged-in user u1. u2's item of type 2
     * shows as an image. u2's item of type 9 gets no message type.
     */
    private volatile String history = "{'code':200,'data':{'items':[{'src_id':'u1','type':1,'message':'hello','created_at':1600000000},{'src_id':'u2','type':2,"
            + "'message':'https://chat.example:9000/a.png','created_at':1600000001},{'src_id':'u2','type':9,'message':'?','created_at':1600000002}]}}";

    @Before
    public void setUp() throws Exception {
        TestHost.login("u1", "Ann");
        backend = TestHost.backend();
        backend.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.equals("/vcs/chat/upload")) {
                    // Keeps the raw body so a test can check that the file's bytes went out;
                    // remove throws if no reply was queued.
                    uploaded = request.getBody().readUtf8();
                    return uploads.remove();
                }
                return path.startsWith("/vcs/chat/messages?") ? new MockResponse().setBody(history) : new MockResponse().setResponseCode(404);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // MessageManager's single instance outlives the test, so close is called on it here.
        backend.shutdown();
        MessageManager.getInstance().close();
    }

    private void start(String accountId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("accountName", "Bob");
        // With null, the accountId extra is left out entirely, which needsAccountId relies on.
        chat = Robolectric.buildActivity(ChatActivity.class, accountId == null ? intent : intent.putExtra("accountId", accountId)).setup().get();
        bubbles = ((ChatAdapter) ((RecyclerView) chat.findViewById(R.id.recycler_chat)).getAdapter()).getData();
        // Every chat first loads its history, so three items mean the screen is ready.
        waitFor(() -> bubbles.size() == 3);
    }

    private void click(int id) {
        chat.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Message pick(boolean compressed, String name) throws Exception {
        File file = File.createTempFile("photo", ".png");
        Files.write(file.toPath(), "PNGDATA".getBytes());
        // Clears the picker library's last click time, so a second pick soon after the first is
        // not dropped as a double click.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        click(R.id.rlPhoto);
        assertEquals(PictureSelectorActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        LocalMedia media = new LocalMedia();
        media.setFileName(name);
        media.setCompressed(compressed);
        media.setCompressPath(compressed ? file.getPath() : "/none");
        media.setRealPath(compressed ? "/none" : file.getPath());
        // Calls the picker's result listener directly, as if the user had chosen the file. The
        // other path is /none, so an upload containing PNGDATA shows that the app read the path
        // matching the compressed flag.
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
        // The new bubble is the last one and stays SENDING until its upload ends.
        Message bubble = bubbles.get(bubbles.size() - 1);
        assertEquals(MsgSendStatus.SENDING, bubble.getSentStatus());
        assertEquals(name, ((ImageMsgBody) bubble.getBody()).getName());
        assertTrue(bubble.isSend());
        return bubble;
    }

    @Test
    public void showsTitleAndHistoryAndBackCloses() throws Exception {
        start("u2");
        assertEquals("Bob", ((TextView) chat.findViewById(R.id.chat_account_name)).getText().toString());
        // The first page of 15 is requested for the chat partner.
        assertEquals("/vcs/chat/messages?account_id=u2&page=0&size=15", backend.takeRequest().getPath());
        assertEquals(MsgType.TEXT, bubbles.get(0).getMsgType());
        assertEquals("hello", ((TextMsgBody) bubbles.get(0).getBody()).getMessage());
        assertTrue(bubbles.get(0).isSend());
        assertEquals("https://chat.example:9000/a.png", ((ImageMsgBody) bubbles.get(1).getBody()).getUrl());
        assertFalse(bubbles.get(1).isSend());
        // The unknown type 9 yields a bubble with no message type.
        assertNull(bubbles.get(2).getMsgType());
        assertFalse(bubbles.get(2).isSend());
        click(R.id.img_back);
        assertTrue(chat.isFinishing());
    }

    @Test
    public void sendsText() throws Exception {
        try (TestHost.Server server = new TestHost.Server()) {
            TestHost.connect(token);
            start("u2");
            ((EditText) chat.findViewById(R.id.chat_edit_content)).setText(" hi ");
            // The text is sent with its surrounding spaces trimmed.
            click(R.id.send_btn);
            // server.next waits for the packet; its data is a RegChatRequest whose ImBody names
            // the destination, the text and the type.
            Models.ImBody sent = Register.RegChatRequest.parseFrom(server.next().getData()).getImBody();
            assertEquals("u2", sent.getDstId());
            assertEquals("hi", sent.getMessage());
            assertEquals(Models.MessageType.MT_Text, sent.getType());
            // Index 3 is the first bubble after the three history items.
            assertEquals("hi", ((TextMsgBody) bubbles.get(3).getBody()).getMessage());
            assertTrue(bubbles.get(3).isSend());
        }
    }

    @Test
    public void uploadsAndSendsPhoto() throws Exception {
        try (TestHost.Server server = new TestHost.Server()) {
            TestHost.connect(token);
            start("u2");
            // Taps the add icon's centre through the window, which opens the llAdd panel.
            TestHost.tap(chat.findViewById(R.id.chat_add_icon));
            assertEquals(View.VISIBLE, chat.findViewById(R.id.llAdd).getVisibility());
            uploads.add(new MockResponse().setBody("{'code':200,'data':{'url':'https://x.cn/p.png'}}"));
            Message bubble = pick(false, "p.png");
            // DEFAULT marks a finished send; FAILED would leave this wait running until it times
            // out.
            waitFor(() -> bubble.getSentStatus() == MsgSendStatus.DEFAULT);
            assertTrue(uploaded.contains("PNGDATA"));
            Models.ImBody sent = Register.RegChatRequest.parseFrom(server.next().getData()).getImBody();
            assertEquals("u2", sent.getDstId());
            // The URL from the upload reply, not the local file, is what goes to the partner.
            assertEquals("https://x.cn/p.png", sent.getMessage());
            assertEquals(Models.MessageType.MT_Picture, sent.getType());
        }
    }

    @Test
    public void showsIncomingMessage() throws Exception {
        try (TestHost.Server server = new TestHost.Server()) {
            TestHost.connect(token);
            start("u2");
            Models.ImBody.Builder body = Models.ImBody.newBuilder().setSrcId("u2").setMessage("yo");
            // Published to the app's vcs/<token> topic as a chat notify; the app shows it as a
            // received bubble.
            server.send(token, new Packet(Models.Command.CMD_REG_Chat_Notify, Register.RegChatNotify.newBuilder().setImBody(body).build().toByteArray()));
            waitFor(() -> bubbles.size() == 4);
            assertEquals("yo", ((TextMsgBody) bubbles.get(3).getBody()).getMessage());
            assertFalse(bubbles.get(3).isSend());
        }
    }

    @Test
    public void failedUploadMarksBubble() throws Exception {
        start("u2");
        // The first reply is HTTP 200 with code 500 in the body, the second is HTTP 500; each one
        // makes its bubble FAILED.
        uploads.add(new MockResponse().setBody("{'code':500}"));
        uploads.add(new MockResponse().setResponseCode(500));
        Message refused = pick(true, "a.png");
        waitFor(() -> refused.getSentStatus() == MsgSendStatus.FAILED);
        Message failed = pick(false, "b.png");
        waitFor(() -> failed.getSentStatus() == MsgSendStatus.FAILED);
    }

    @Test
    public void unreadableHistoryShowsNothing() throws Exception {
        history = "busy";
        // history is changed before the activity loads it; this intent carries no accountName.
        chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("accountId", "u2")).setup().get();
        backend.takeRequest();
        // takeRequest only proves that the request arrived. Sleeping lets the reply be handled off
        // the main thread before idling, since there is no item count to wait for.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) chat.findViewById(R.id.recycler_chat)).getAdapter().getItemCount());
    }

    @Test
    public void needsAccountId() {
        start(null);
        click(R.id.send_btn);
        assertEquals("无法获取聊天对象", ShadowToast.getTextOfLatestToast());
        // Clears the first toast so the next assert sees a new one.
        ShadowToast.reset();
        click(R.id.rlPhoto);
        assertEquals("无法获取聊天对象", ShadowToast.getTextOfLatestToast());
        // No picker was started and no bubble was added; the history still loaded without an
        // accountId.
        assertNull(shadowOf(chat).getNextStartedActivity());
        assertEquals(3, bubbles.size());
    }
}
