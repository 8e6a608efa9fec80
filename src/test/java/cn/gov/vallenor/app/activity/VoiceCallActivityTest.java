/*
 * Drives VoiceCallActivity under Robolectric against TestHost's packet server and a MockWebServer
 * backend, checking the invite and confirm packets it sends, the meeting-enter and push HTTP
 * calls, its screen text and every way it closes. setUp connects with a fresh random token and
 * logs in as u1, and call() always builds the activity for peer u2 (Bob) in room r1. The helpers
 * follow the protocol order: the invite or confirm packet comes first, then the backend request
 * that entering the room makes. tearDown closes the MessageManager singleton, the server and the
 * backend so that no connection carries into the next test.
 */
package cn.gov.vallenor.app.activity;

import static cn.gov.vallenor.app.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;

import cn.gov.vallenor.app.R;
import cn.gov.vallenor.app.TestHost;

import com.pellalio.vcs.Models;
import com.pellalio.vcs.Packet;
import com.pellalio.vcs.Register;
import com.pellalio.vcs.RoomClient;
import com.pellalio.vcs.util.MessageManager;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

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
public class VoiceCallActivityTest {

    /**
     * Canned reply to the meeting-enter request. The first test checks that its sdk_no (as the int
     * 42), room id, session and both host:port pairs reach the RoomClient unchanged.
     */
    private static final String MEETING = "{\"data\":{\"sdk_no\":\"42\",\"room\":{\"id\":\"r1\"},\"session\":\"s9\",\"stream_host\":\"stream.example\","
            + "\"stream_port\":7000,\"meeting_host\":\"meeting.example\",\"meeting_port\":7001}}";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server addresses pushed packets by token, so each test gets its own.
     */
    private final String token = UUID.randomUUID().toString();
    private TestHost.Server server;
    private MockWebServer backend;

    @Before
    public void setUp() throws Exception {
        // ButterKnife's click debounce is static; a test that ends mid-debounce must not block the next one's clicks.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        server = new TestHost.Server();
        backend = TestHost.backend();
        TestHost.connect(token);
        TestHost.login("u1", "Ann");
    }

    @After
    public void tearDown() throws Exception {
        // MessageManager is a process-wide singleton, so the connection that TestHost.connect
        // opened has to be ended here rather than left for the next test.
        MessageManager.getInstance().close();
        server.close();
        backend.shutdown();
    }

    /**
     * Builds the activity and runs it through create, start and resume. coming selects the
     * incoming screen. RECORD_AUDIO is granted before setup only when granted is true; with false
     * it stays denied, as refusedMicrophoneToastsAndCloses needs.
     */
    private VoiceCallActivity call(boolean coming, boolean granted) {
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        Intent intent = new Intent(app, VoiceCallActivity.class).putExtra("accountId", "u2").putExtra("accountName", "Bob")
                .putExtra("roomNo", "r1").putExtra("isComingCall", coming);
        return Robolectric.buildActivity(VoiceCallActivity.class, intent).setup().get();
    }

    /**
     * Plays the peer's answer as the action.enter.room broadcast that MessageManager makes of
     * invite confirmations ("1" accepted, "0" otherwise, per inviteNotifyOpensTheIncomingScreen…).
     * The main looper is then idled so the activity's receiver has run before the next assertion.
     */
    private void peerAnswers(String what) {
        app.sendBroadcast(new Intent("action.enter.room").putExtra("what", what));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the next packet the app sent and checks that it confirms u2's invite to r1; the caller
     * checks whether it accepted or rejected.
     */
    private Register.RegInviteConfirm confirm() throws Exception {
        Packet packet = server.next();
        assertEquals(Models.Command.CMD_REG_Invite_Confirm, packet.getCommand());
        Register.RegInviteConfirm request = Register.RegInviteConfirm.parseFrom(packet.getData());
        assertEquals("u2", request.getAccountId());
        assertEquals("r1", request.getRoomNo());
        return request;
    }

    /**
     * The RoomClient appears asynchronously, hence waitFor. takeRequest returns null after 10 s,
     * so a missing enter request fails at getPath. The body is form-encoded, hence the room_no=r1
     * substring check.
     */
    private RoomClient entered(VoiceCallActivity activity) throws Exception {
        waitFor(() -> activity.roomClient != null);
        RecordedRequest request = backend.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/vcs/meeting/enter", request.getPath());
        assertTrue(request.getBody().readUtf8().contains("room_no=r1"));
        return activity.roomClient;
    }

    @Test
    public void outgoingCallInvitesEntersOnAnswerAndEndsWhenThePeerLeaves() throws Exception {
        VoiceCallActivity activity = call(false, true);
        assertEquals("Bob", activity.nickTextView.getText().toString());
        assertEquals("正在连接对方...", activity.callStateTextView.getText().toString());
        // Nothing runs between setup and this read, so setup alone must have sent the invite.
        Packet packet = server.next();
        assertEquals(Models.Command.CMD_REG_Invite, packet.getCommand());
        Register.RegInviteRequest invite = Register.RegInviteRequest.parseFrom(packet.getData());
        assertEquals("r1", invite.getRoomNo());
        assertEquals("u2", invite.getAccountId());

        // Queued before the answer, because the answer is what fires the enter request.
        backend.enqueue(new MockResponse().setBody(MEETING));
        peerAnswers("1");
        RoomClient client = entered(activity);
        assertTrue(client.open);
        assertEquals(42, client.roomSdkNo);
        assertEquals("r1 s9 stream.example:7000 meeting.example:7001 u1", client.roomId + " " + client.session + " " + client.streamHost + ":"
                + client.streamPort + " " + client.meetingHost + ":" + client.meetingPort + " " + client.accountId);
        // Advances the handler's clock 30 s. This is the no-answer timeout that closes the
        // activity in unansweredCallPushesTheCancelAndCloses, which must no longer fire once the
        // room is entered.
        shadowOf(activity.handler.getLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(activity.isFinishing());

        // The peer joining starts the chronometer. mStarted is read by reflection because
        // Chronometer has no public getter for it.
        activity.onNotifyEnter(Models.Account.newBuilder().setStreamId(3).build());
        assertEquals(View.VISIBLE, activity.chronometer.getVisibility());
        assertTrue(ReflectionHelpers.<Boolean>getField(activity.chronometer, "mStarted"));
        assertEquals("通话中...", activity.callStateTextView.getText().toString());
        // Any exit notification ends the call, even a default Account.
        activity.onNotifyExit(Models.Account.getDefaultInstance());
        assertEquals("对方已挂断", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void incomingCallAnswerConfirmsAndEntersRefuseRejectsAndCloses() throws Exception {
        VoiceCallActivity activity = call(true, true);
        assertEquals("Bob", activity.nickTextView.getText().toString());
        assertEquals(View.INVISIBLE, activity.voiceControlLayout.getVisibility());
        backend.enqueue(new MockResponse().setBody(MEETING));
        // The reply is queued first because answering sends the confirm and then enters the room.
        activity.answerBtn.performClick();
        assertEquals(Models.InviteResponse.IR_Accepted, confirm().getResponse());
        assertTrue(entered(activity).open);
        assertEquals(View.VISIBLE, activity.voiceControlLayout.getVisibility());

        VoiceCallActivity refused = call(true, true);
        // Refusing sends the rejection without entering, so no backend reply is queued. Finishing
        // is awaited rather than asserted at once.
        refused.refuseBtn.performClick();
        assertEquals(Models.InviteResponse.IR_Rejected, confirm().getResponse());
        waitFor(refused::isFinishing);
    }

    @Test
    public void inviteNotifyOpensTheIncomingScreenAndAnswersBecomeTheBroadcast() throws Exception {
        // No activity is built here: the packets go to MessageManager, which must start the
        // incoming screen with the inviter's id, name and room.
        Register.RegInviteNotify notify = Register.RegInviteNotify.newBuilder().setAccountId("u2").setAccountName("Bob").setRoomNo("r1").build();
        server.send(token, new Packet(Models.Command.CMD_REG_Invite_Notify, notify.toByteArray()));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VoiceCallActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isComingCall", false));
        assertEquals("u2 Bob r1", started.getStringExtra("accountId") + " " + started.getStringExtra("accountName") + " " + started.getStringExtra("roomNo"));

        // before is taken each round, so that round's broadcast is found at that index even though
        // earlier ones stay in the list.
        for (Models.InviteResponse response : new Models.InviteResponse[]{Models.InviteResponse.IR_Accepted, Models.InviteResponse.IR_Rejected}) {
            int before = shadowOf(app).getBroadcastIntents().size();
            Register.RegInviteConfirm answer = Register.RegInviteConfirm.newBuilder().setAccountId("u2").setRoomNo("r1").setResponse(response).build();
            server.send(token, new Packet(Models.Command.CMD_REG_Invite_Confirm_Notify, answer.toByteArray()));
            waitFor(() -> shadowOf(app).getBroadcastIntents().size() > before);
            Intent broadcast = shadowOf(app).getBroadcastIntents().get(before);
            assertEquals("action.enter.room", broadcast.getAction());
            assertEquals(response == Models.InviteResponse.IR_Accepted ? "1" : "0", broadcast.getStringExtra("what"));
        }
    }

    @Test
    public void unansweredCallPushesTheCancelAndCloses() throws Exception {
        VoiceCallActivity activity = call(false, true);
        backend.enqueue(new MockResponse().setBody("{\"code\":200}"));
        // With no answer after 30 s of handler time, the activity pushes a cancel for u2 to the
        // backend, whose 200 reply was queued above, and then finishes.
        shadowOf(activity.handler.getLooper()).idleFor(Duration.ofSeconds(30));
        RecordedRequest push = backend.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/vcs/push", push.getPath());
        assertTrue(push.getBody().readUtf8().contains("account_id=u2"));
        waitFor(activity::isFinishing);
    }

    @Test
    public void peerRefusingOrCancellingClosesWithItsToast() {
        // The same "0" answer gives the caller a refusal toast but the callee a cancellation
        // toast, and both finish at once.
        VoiceCallActivity outgoing = call(false, true);
        peerAnswers("0");
        assertEquals("对方已拒绝", ShadowToast.getTextOfLatestToast());
        assertTrue(outgoing.isFinishing());

        VoiceCallActivity incoming = call(true, true);
        peerAnswers("0");
        assertEquals("对方已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(incoming.isFinishing());
    }

    @Test
    public void muteAndHandsFreeSwitchIconsAndSpeaker() {
        VoiceCallActivity activity = call(false, true);
        // Set directly so the buttons have a RoomClient without entering a room. The mute icon and
        // speakerOn move opposite ways: mute on turns speakerOn false.
        activity.roomClient = new RoomClient(activity, 42);
        TestHost.tap(activity.mute);
        assertEquals(R.mipmap.icon_mute_on, icon(activity.mute));
        assertFalse(activity.roomClient.speakerOn);
        TestHost.tap(activity.mute);
        assertEquals(R.mipmap.icon_mute_normal, icon(activity.mute));
        assertTrue(activity.roomClient.speakerOn);

        TestHost.tap(activity.handsFree);
        assertEquals(R.mipmap.icon_speaker_on, icon(activity.handsFree));
        assertTrue(activity.audioManager.isSpeakerphoneOn());
        TestHost.tap(activity.handsFree);
        assertEquals(R.mipmap.icon_speaker_normal, icon(activity.handsFree));
        assertFalse(activity.audioManager.isSpeakerphoneOn());
    }

    /**
     * Robolectric's drawable shadow records the resource a drawable was created from, which
     * identifies the icon shown.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void refusedMicrophoneToastsAndCloses() {
        VoiceCallActivity activity = call(false, false);
        // With the microphone left ungranted, a denied answer must toast and finish.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("未授予录音权限，无法通话", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
