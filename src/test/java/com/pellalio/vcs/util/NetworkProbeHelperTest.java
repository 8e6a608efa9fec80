/*
 * Runs NetworkProbeHelper's network test with a real RoomClient. Its probe requests are read from
 * client.probe, and probe results are fed in as text lines through probeInfoListener. Connectivity
 * changes come from calling the ConnectivityManager callbacks the helper registered, and its
 * checks and rounds run on the main looper, advanced by idle(). The listener counts starts and
 * flattens each completion into one string of up-probe, down-probe and net fields, so a whole
 * result is one assertion. The helper is a singleton, so init rebinds it to this test's client and
 * release ends it after each test.
 */
package com.pellalio.vcs.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import com.pellalio.vcs.RoomClient;
import com.pellalio.vcs.bean.NetInfoBean;
import com.pellalio.vcs.bean.ProbeInfoBean;
import com.pellalio.vcs.impl.NetworkTestImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkProbeHelperTest {

    private final NetworkProbeHelper helper = NetworkProbeHelper.getInstance();
    private final RoomClient client = new RoomClient(RuntimeEnvironment.getApplication(), 1);
    private final List<String> reports = new ArrayList<>();
    private int starts;

    @Before
    public void init() {
        helper.initWithMeeting(RuntimeEnvironment.getApplication(), client);
        helper.setNetworkTestListener(new NetworkTestImpl() {
            public void start() {
                starts++;
            }

            public void complete(ProbeInfoBean up, ProbeInfoBean down, NetInfoBean net) {
                reports.add(s(up) + "|" + s(down) + "|" + net.delay + " " + net.network + " " + net.streamNetwork + " " + net.meetingNetwork);
            }
        });
    }

    @After
    public void release() {
        helper.release();
    }

    private static String s(ProbeInfoBean b) {
        return b.recv + " " + b.miss + " " + b.lost + " " + b.speed + " " + b.delay + " " + b.probeNetLevel;
    }

    private void network(boolean up) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback c : shadowOf(cm).getNetworkCallbacks()) {
            // Passes a null Network, so the helper must not depend on the network object.
            if (up) c.onAvailable(null); else c.onLost(null);
        }
    }

    private void feed(String... lines) {
        for (String line : lines) client.probeInfoListener.onProbeInfo(line);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void meetingTestRunsThreeRoundsAndReportsOnce() {
        network(true);
        // A 30 split over three rounds reaches the client as 10 per round in probe {100, 200, 10,
        // 9}.
        helper.startNetworkTest(100, 200, 30, 9);
        assertEquals(1, starts);
        idle(0);
        assertArrayEquals(new int[]{100, 200, 10, 9}, client.probe);
        // Cleared so that a new probe request shows the next round started.
        client.probe = null;
        // An empty upld line and an unknown prefix are ignored, and none ends the round.
        feed("upld::recv:97 miss:0 lost:3 speed:528010 delay:210", "down::recv:80 miss:0 lost:20 speed:204800 delay:100",
                "upld::", "xxxx::recv:1 miss:0 lost:0 speed:1 delay:1", "none");
        assertNotNull(client.probe);
        client.probe = null;
        feed("upld::recv:97 miss:1 lost:3 speed:528010 delay:191", "down::recv:90 miss:2 lost:0 speed:x delay:100", "none");
        assertNotNull(client.probe);
        client.probe = null;
        feed("none", "none");
        assertNull(client.probe);
        // Counts are summed over the two rounds with data, e.g. up recv 97 + 97 = 194 and lost 3 +
        // 3 = 6. Speed and delay are averaged and truncated: 528010 / 1024 gives 515, and (210 +
        // 191) / 2 gives 200.
        assertEquals(List.of("194 1 6 515 200 GOOD|170 2 20 100 50 BAD|200 true true false"), reports);
    }

    // offline: reports after the third one-second check, again on a second test
    @Test
    public void offlineEndsAfterThreeChecks() {
        network(false);
        for (int i = 1; i <= 2; i++) {
            helper.startNetworkTest(100, 200, 30, 9);
            idle(1);
            assertEquals(i - 1, reports.size());
            idle(1);
            assertEquals(i, reports.size());
        }
        // Offline, no probe is ever requested, and every field reports zero with ERROR levels.
        assertNull(client.probe);
        assertEquals("0 0 0 0 0 ERROR|0 0 0 0 0 ERROR|0 false false false", reports.get(1));
    }

    // stop ends with no report; a short test runs one round; release drops the pending check
    @Test
    public void stopShortTestAndRelease() {
        network(true);
        helper.startNetworkTest(100, 200, 30, 9);
        // Stopped before the looper runs, so neither a probe nor a report follows.
        helper.stopNetworkTest();
        idle(0);
        feed("none");
        assertNull(client.probe);
        // A duration of 5 makes a single round, so one none completes the test.
        helper.startNetworkTest(100, 200, 5, 9);
        idle(0);
        assertNotNull(client.probe);
        feed("upld::recv:1 miss:0 lost:0 speed:0 delay:601", "none");
        // Only an up line arrived, so down reports zeros and ERROR, and 601 ms rates the up probe
        // BAD.
        assertEquals(List.of("1 0 0 0 601 BAD|0 0 0 0 0 ERROR|601 true true false"), reports);
        client.probe = null;
        helper.startNetworkTest(100, 200, 30, 9);
        // release drops the check the start posted, so idling sends no probe.
        helper.release();
        idle(0);
        assertNull(client.probe);
    }
}
