/*
 * Robolectric tests of the currency queue that the activity builds around the Tapjoy stub. Each
 * test takes the queue from the activity and drives it, either directly or through connectivity
 * broadcasts. It then checks the lines the queue appends to queue.txt and the tapjoy analytics
 * events sent to its listener. Some tests write an old queue.txt before create, to check how a log
 * left by an earlier run is replayed, condensed into new checkpoints and settled once a balance
 * comes in.
 */
package com.solterel.animate2dlite;

import static com.solterel.animate2dlite.Animate2DLiteTest.events;
import static com.solterel.animate2dlite.Animate2DLiteTest.launch;
import static com.solterel.animate2dlite.Animate2DLiteTest.logged;
import static com.solterel.animate2dlite.Animate2DLiteTest.queue;
import static com.solterel.animate2dlite.Animate2DLiteTest.queueLog;
import static com.solterel.animate2dlite.Animate2DLiteTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.tapjoy.TapjoyConnect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp")
public class CurrencyModelQueueTest {

    /**
     * Unlike in Animate2DLiteTest, storage is reset only before each test.
     */
    @Before public void fresh() {
        Animate2DLiteTest.freshStorageAndEngine();
    }

    static void connectivity(boolean connected) {
        // Builds the broadcast that a connectivity receiver would get from the system: either
        // connected Wi-Fi network info or the no-connectivity flag.
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        if (connected) {
            intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        } else {
            intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling the main looper delivers the broadcast before this returns, so the queue has
        // already reacted when the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void oldLog(String... lines) throws Exception {
        // Written before the activity is created, this file acts as a queue log left by an earlier
        // run; each line ends with a newline.
        write(new File(RuntimeEnvironment.getApplication().getDir("events", Context.MODE_PRIVATE), "queue.txt"),
                String.join("\n", lines) + "\n");
    }

    static List<String> tail(List<String> lines, int count) {
        // Returns the last count lines as a view of the list, and throws if the list is shorter
        // than count.
        return lines.subList(lines.size() - count, lines.size());
    }

    @Test public void balanceIsReportedAskedAgainOnResumeAndFailuresReachTheListener() throws Exception {
        ActivityController<Animate2DLite> controller = launch();
        CurrencyModelQueue queue = queue(controller.get());
        // Credits 100 in the stub, which tells the queue through the earned points notifier the
        // queue set on it.
        TapjoyConnect.getTapjoyConnectInstance().earnTapPoints(100);

        queue.getPoints();
        List<String> updates = events("tapjoy");
        assertTrue(updates.get(updates.size() - 2).contains("update_points=100"));
        assertTrue(updates.get(updates.size() - 1).contains("update_points=100"));
        assertEquals(Arrays.asList("update_points_request", "update_points_response creativos 100"), tail(queueLog(), 2));

        // Three balance requests in all: one at launch, one from getPoints and one from this
        // resume.
        controller.pause().resume();
        assertEquals(3, queueLog().stream().filter("update_points_request"::equals).count());

        ((TapjoyCurrencyModel) queue.connection).getUpdatePointsFailed("timed out");
        // The stub never fails a balance request, so the failure callback is called by hand on the
        // queue's connection. It is written to the log with its message and passed on to the
        // listener.
        assertEquals("update_points_failed timed out", tail(queueLog(), 1).get(0));
        assertTrue(tail(events("tapjoy"), 1).get(0).contains("update_points_failed=timed out"));
    }

    @Test public void onlineSpendsGetTheirReplyOrFailure() throws Exception {
        CurrencyModelQueue queue = queue(launch().get());
        TapjoyConnect.getTapjoyConnectInstance().earnTapPoints(100);

        // The stub holds 100, so a spend of 30 succeeds and the reply carries the new balance of
        // 70, which the queue keeps as lastQueueBalance.
        queue.spendPoints(30);
        assertEquals(Arrays.asList("spend_points_request 30", "spend_points_response 70"), tail(queueLog(), 2));
        assertEquals(70, queue.lastQueueBalance);

        // 80 is more than the 70 left, so the stub refuses it; the queue logs the stub's message,
        // and the listener gets it as spend_points_response_failed.
        queue.spendPoints(80);
        assertEquals(Arrays.asList("spend_points_request 80", "spend_points_failed balance 70 is less than 80"), tail(queueLog(), 2));
        assertTrue(tail(events("tapjoy"), 1).get(0).contains("spend_points_response_failed=balance 70 is less than 80"));
    }

    @Test public void offlineSpendsFailLocallyAndOffersAndRepliesStayLocal() throws Exception {
        CurrencyModelQueue queue = queue(launch().get());
        TapjoyConnect.getTapjoyConnectInstance().earnTapPoints(50);
        // The queue goes offline before anything is asked; tapjoyEvents records how many listener
        // events came before this point.
        connectivity(false);
        int tapjoyEvents = events("tapjoy").size();

        // Offline, the queue fails the spend itself, yet the spend still counts against the local
        // balance: 50 - 20 = 30, and the 20 is kept as failed spend points.
        queue.spendPoints(20);
        assertEquals(Arrays.asList("spend_points_request 20", "spend_points_failed internet not connected"), tail(queueLog(), 2));
        assertEquals(30, queue.lastQueueBalance);
        assertEquals(20, queue.failedSpendPoints);

        // Awards are not sent while offline, so no listener event follows.
        queue.awardPoints(5);
        assertEquals(tapjoyEvents, events("tapjoy").size());
        // Offers are not shown while offline; instead the listener is told the local balance of
        // 30.
        queue.showOffers();
        assertFalse(logged("TapjoyConnect").contains("showOffers"));
        assertTrue(tail(events("tapjoy"), 1).get(0).contains("update_points=30"));
    }

    @Test public void failedAndUnansweredSpendsAreSentAsOneSpendWhenTheNextBalanceArrives() throws Exception {
        // The earlier run left a spend of 10 that failed offline and a spend of 5 that got no
        // reply.
        oldLog("spend_points_checkpoint 0", "balance_checkpoint 100", "connect_request",
                "spend_points_request 10", "spend_points_failed internet not connected", "spend_points_request 5");
        ActivityController<Animate2DLite> controller = Robolectric.buildActivity(Animate2DLite.class).create();
        // Replay sorts these into 10 failed and 5 unconfirmed, and rewrites the log as
        // checkpoints: 15 still to spend and a balance of 100 - 15 = 85.
        assertTrue(tail(events("event_queue_stats"), 1).get(0).contains("failed_spend_points=10"));
        assertTrue(tail(events("event_queue_stats"), 1).get(0).contains("unconfirmed_spend_points=5"));
        assertEquals(Arrays.asList("spend_points_checkpoint 15", "balance_checkpoint 85", "connect_request"), queueLog());

        // A new stub instance starts at 0 on each launch, so this award puts 100 on it before
        // start.
        queue(controller.get()).awardPoints(100);
        // When the balance arrives, the 15 owed is spent as one spend, 100 - 15 = 85. The log is
        // rewritten with a spend checkpoint of 0, and nothing is left unresolved.
        controller.start().resume().visible();
        List<String> log = queueLog();
        assertEquals(Arrays.asList("spend_points_checkpoint 0", "balance_checkpoint 85", "update_points_request",
                "update_points_response creativos 85"), log);
        assertFalse(queue(controller.get()).haveUnresolvedPoints());
    }

    @Test public void replayMatchesRepliesToSpendsInOrderAndSkipsAnsweredOnes() throws Exception {
        // A failed reply settles the oldest unanswered spend (10) and the next reply settles the
        // one after it (5). So only the failed 10 is carried into the spend checkpoint, and the
        // balance is taken from the reply, 85, as given.
        oldLog("spend_points_checkpoint 0", "balance_checkpoint 100", "spend_points_request 10", "spend_points_request 5",
                "spend_points_failed internet not connected", "spend_points_response 85");
        Robolectric.buildActivity(Animate2DLite.class).create();
        assertEquals(Arrays.asList("spend_points_checkpoint 10", "balance_checkpoint 85"), queueLog().subList(0, 2));

        // A spend answered by a reply is settled, so nothing is owed and the balance is the
        // reply's 90.
        oldLog("spend_points_checkpoint 0", "balance_checkpoint 100", "spend_points_request 10", "spend_points_response 90");
        Robolectric.buildActivity(Animate2DLite.class).create();
        assertEquals(Arrays.asList("spend_points_checkpoint 0", "balance_checkpoint 90"), queueLog().subList(0, 2));

        // A failure with no spend to match is reported as the only event_queue_error in this test,
        // and a spend checkpoint of 0 is still written first.
        oldLog("spend_points_checkpoint 0", "spend_points_failed lost");
        Robolectric.buildActivity(Animate2DLite.class).create();
        assertEquals(1, events("event_queue_error").size());
        assertEquals("spend_points_checkpoint 0", queueLog().get(0));
    }

    @Test public void connectivityBroadcastsTakeTheQueueOfflineAndBackOnceStarted() throws Exception {
        // Only create runs, so the broadcasts and the connect call below all happen before start.
        ActivityController<Animate2DLite> controller = Robolectric.buildActivity(Animate2DLite.class).create();
        CurrencyModelQueue queue = queue(controller.get());
        connectivity(false);
        connectivity(true);
        queue.connect();
        // Broadcasts sent before start are not acted on: after resume the log holds only the
        // checkpoints and a single connect_request, with no balance request.
        controller.start().resume().visible();
        assertEquals(Arrays.asList("spend_points_checkpoint 0", "balance_checkpoint 0", "connect_request"), queueLog());

        // Once the activity has started, a connected broadcast connects again and asks for the
        // balance, which the stub answers with 0.
        connectivity(true);
        assertEquals(Arrays.asList("connect_request", "update_points_request", "update_points_response creativos 0"), tail(queueLog(), 3));
    }

    @Test public void earnedPointsReachQueueAndListener() throws Exception {
        CurrencyModelQueue queue = queue(launch().get());
        // The new balance reaches the queue log, lastQueueBalance and the listener.
        TapjoyConnect.getTapjoyConnectInstance().earnTapPoints(25);
        assertEquals("earned_points_event 25", tail(queueLog(), 1).get(0));
        assertEquals(25, queue.lastQueueBalance);
        assertTrue(tail(events("tapjoy"), 1).get(0).contains("earned_points=25"));
    }

    @Test public void awardsAdsAndOffersReachTapjoyAndRepliesReachTheListener() throws Exception {
        CurrencyModelQueue queue = queue(launch().get());
        // The stub adds 40 to its starting 0 and replies with the total.
        queue.awardPoints(40);
        assertTrue(tail(events("tapjoy"), 1).get(0).contains("award_points_response=40"));
        queue.getDisplayAd();
        assertTrue(tail(events("tapjoy"), 1).get(0).contains("display_ad_response_failed=no display ad"));
        // The stub fails the full screen ad with code 1, but nothing is logged for it as
        // display_ad_response_failed, so the count stays at 1.
        queue.getFullScreenAd();
        assertEquals(1, events("tapjoy").stream().filter(e -> e.contains("display_ad_response_failed")).count());
        queue.getDailyRewardAd();
        // The stub's daily reward failure code of 1 is passed on as the event value.
        assertTrue(tail(events("tapjoy"), 1).get(0).contains("daily_reward_ad_response_failed=1"));
        queue.showOffers();
        queue.showFullScreenAd();
        // These three are the only lines under the TapjoyConnect tag in the whole test, so launch
        // itself logged none there.
        assertEquals(Arrays.asList("getFullScreenAd", "showOffers", "showFullScreenAd"), logged("TapjoyConnect"));
        assertEquals(1.0f, queue.getCurrencyMultiplier(), 0f);
    }
}
