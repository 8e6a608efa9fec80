/*
 * Checks under Robolectric that the manifest starts BaseApplication and that it ties the IM SDK's
 * chat manager to the host's web pages. Each test opens doctorChat.html and communication.html as
 * Page objects. Every received message must reach the right page as its own
 * javascript:receiveResult call, carrying a one-element JSON array with sender, type and text. The
 * last test checks that a second application object in a ':remote' process leaves the main setup
 * untouched.
 */
package cn.gov.vallenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;


import cn.gov.vallenor.app.base.BaseApplication;

import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Opened afresh before each test; their scripts lists hold what the app ran in them.
     */
    private Page doctor, communication;

    @Before
    public void openPages() {
        doctor = Page.open("doctorChat.html");
        communication = Page.open("communication.html");
    }

    private static void receive(String from, com.hyphenate.chat.EMMessageBody body) {
        // receiveMessages takes a batch, so the single message is wrapped in a singleton list.
        EMClient.getInstance().chatManager().receiveMessages(Collections.singletonList(EMMessage.createReceiveMessage(from, body)));
    }

    @Test
    public void theManifestStartsTheApplicationAndItsImBridge() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BaseApplication);
        assertSame(app, BaseApplication.context());

        // MessageSend goes through the same chat manager, so the first sent message is the one
        // just made; the SDK's text body prints as txt:"hello".
        new MessageSend().main("ys01", "hello");
        EMMessage sent = EMClient.getInstance().chatManager().getSentMessages().get(0);
        assertEquals("ys01", sent.getTo());
        assertEquals("txt:\"hello\"", sent.getBody().toString());

        receive("ys01", new EMTextMessageBody("hello"));
        assertEquals(Collections.singletonList("javascript:receiveResult('[{\"fromUser\":\"ys01\",\"type\":\"1\",\"txt\":\"hello\"}]')"), doctor.scripts);
        assertTrue(communication.scripts.isEmpty());
    }

    @Test
    public void everyMessageOfABatchArrivesOtherSendersInCommunicationImagesAsThumbnails() {
        EMClient.getInstance().chatManager().receiveMessages(List.of(EMMessage.createReceiveMessage("pt07", new EMTextMessageBody("hi")),
                EMMessage.createReceiveMessage("ys02", new EMImageMessageBody("https://im.example/a.jpg", "https://im.example/a_t.jpg"))));
        // Each message of the batch gives its own script. pt07's text reaches only
        // communication.html. ys02's image reaches doctorChat.html as type 0, with the thumbnail
        // URL, which is the body's second argument.
        assertEquals(Collections.singletonList("javascript:receiveResult('[{\"fromUser\":\"pt07\",\"type\":\"1\",\"txt\":\"hi\"}]')"), communication.scripts);
        assertEquals(Collections.singletonList("javascript:receiveResult('[{\"fromUser\":\"ys02\",\"type\":\"0\",\"txt\":\"https://im.example/a_t.jpg\"}]')"), doctor.scripts);
    }

    @Test
    public void anotherProcessSetsUpNoImSdk() {
        EMChatManager mainProcess = EMClient.getInstance().chatManager();
        Context base = RuntimeEnvironment.getApplication().getBaseContext();
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo("cn.gov.vallenor.app:remote", android.os.Process.myPid(), null);
        // The shadowed process list makes this pid belong to ':remote', so the application sees
        // itself running outside the main process.
        shadowOf((ActivityManager) base.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));

        BaseApplication remote = new BaseApplication();
        // attachBaseContext is protected on ContextWrapper, hence the reflective call; it must
        // come before onCreate, as it does in a real start.
        ReflectionHelpers.callInstanceMethod(android.content.ContextWrapper.class, remote, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, base));
        remote.onCreate();

        assertSame(mainProcess, EMClient.getInstance().chatManager());
        receive("ys01", new EMTextMessageBody("once"));
        // One script, not two: the second onCreate added no further message listener.
        assertEquals(1, doctor.scripts.size());
    }
}
