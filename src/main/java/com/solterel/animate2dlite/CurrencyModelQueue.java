/*
 * Journals points traffic so that spends made offline or left unanswered are settled later. Calls
 * go to a Connection, and replies arriving through its own listener methods go on to a
 * CurrencyModelListener. Each balance and spend request and reply is appended as one line to a
 * private event file, and replies mostly reach the listener only while state is NORMAL.
 * Construction replays the previous file to total spends that failed or got no reply, then
 * restarts the file with that total and the last balance. A connectivity receiver toggles NORMAL
 * and DISCONNECTED. While offline, spends count as failed and balances come from cache. After
 * reconnecting, a balance reply triggers one spend that settles the outstanding total.
 */
package com.solterel.animate2dlite;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class CurrencyModelQueue implements CurrencyModel, CurrencyModelListener {

    final Context context;
    final CurrencyModelListener listener;
    final Connection connection;
    /**
     * Points spent while disconnected, plus, after replay, spends whose logged reply was a
     * failure. reconcileSpendPoints settles it together with unconfirmedSpendPoints.
     */
    int failedSpendPoints = 0;
    /**
     * Set only by replaying the event file: spends logged with no reply, including a positive
     * checkpoint carried over from an earlier run.
     */
    int unconfirmedSpendPoints = 0;
    /**
     * Last known balance, shown to the listener while disconnected. Offline spends lower it
     * locally, and balance and spend replies accepted while NORMAL and earned-points values
     * replace it.
     */
    int lastQueueBalance = 0;
    final File queue;
    final File dir;
    /**
     * Null until openOutputWriter succeeds inside clearPersistentQueue. Until then every write_
     * method fails inside its try and only logs the error.
     */
    BufferedWriter out;
    /**
     * NORMAL or DISCONNECTED. The constructor, the connectivity receiver and a reconciliation
     * reply write it, and most methods read it to decide whether to call the connection and notify
     * the listener.
     */
    int state;
    static final int NORMAL = 0;
    static final int DISCONNECTED = 1;
    static final String CONNECT_REQUEST = "connect_request";
    static final String UPDATE_POINTS_REQUEST = "update_points_request";
    static final String UPDATE_POINTS_RESPONSE = "update_points_response";
    static final String UPDATE_POINTS_FAILED = "update_points_failed";
    static final String SPEND_POINTS_REQUEST = "spend_points_request";
    static final String SPEND_POINTS_CHECKPOINT = "spend_points_checkpoint";
    static final String BALANCE_CHECKPOINT = "balance_checkpoint";
    static final String SPEND_POINTS_FAILED = "spend_points_failed";
    static final String SPEND_POINTS_RESPONSE = "spend_points_response";
    static final String SPEND_POINTS_RECONCILIATION_REQUEST = "spend_points_reconciliation_request";
    static final String SPEND_POINTS_RECONCILIATION_RESPONSE = "spend_points_reconciliation_response";
    static final String EARNED_POINTS_EVENT = "earned_points_event";
    static final String INTERNET_NOT_CONNECTED = "internet not connected";
    /**
     * Token positions in a split update_points_response line: "update_points_response gems 120"
     * gives currency "gems" at 1 and balance 120 at 2.
     */
    static final int CURRENCY_INDEX = 1;
    static final int BALANCE_INDEX = 2;
    /**
     * Returned by parseSingleIntValue when a line has no value after its keyword.
     */
    static final int ERROR = -1;
    /**
     * Only gates automatic reconnection in the connectivity receiver; no other call checks it.
     */
    boolean applicationStarted;

    private final BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            boolean noConnectivity = intent.getBooleanExtra(
                    ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            NetworkInfo otherNetwork = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

            if (noConnectivity) {
                state = DISCONNECTED;
            } else {
                boolean isConnected = false;
                // The connection counts as up if either the main or the other network is
                // connected; a missing NetworkInfo counts as not connected.
                isConnected |= (networkInfo != null) ? networkInfo.isConnected() : false;
                isConnected |= (otherNetwork != null) ? otherNetwork.isConnected() : false;

                // Reconnects only on a change from DISCONNECTED to connected after
                // setApplicationStarted(true). State must become NORMAL first because connect does
                // nothing while DISCONNECTED. getPoints then requests a balance, and when points
                // are unresolved its reply starts reconciliation. If the app has not started,
                // state stays DISCONNECTED until a later broadcast.
                if (isConnected && applicationStarted && state == DISCONNECTED) {
                    state = NORMAL;
                    CurrencyModelQueue.this.connect();
                    CurrencyModelQueue.this.getPoints();
                } else if (isConnected == false) {
                    state = DISCONNECTED;
                }
            }
        }
    };

    /**
     * Construction order matters: the old event file must be replayed before clearPersistentQueue
     * deletes it, and the writer exists only after that call.
     */
    public CurrencyModelQueue(final Context context,
                              final Connection connection,
                              final CurrencyModelListener listener) {
        this.context = context;
        this.listener = listener;
        this.connection = connection;

        dir = context.getDir("events", Context.MODE_PRIVATE);
        queue = new File(dir, "queue.txt");
        if (dir.exists() == false) {
            dir.mkdirs();
        }
        else {
            // Replay sets failedSpendPoints, unconfirmedSpendPoints and lastQueueBalance from the
            // previous run's file, if there is one.
            performFailedSpendPointsCalculation();
        }
        state = NORMAL;

        // Starts DISCONNECTED when no active network is connected, so early spends are counted as
        // failed rather than sent.
        if (isInternetConnected() == false) {
            state = DISCONNECTED;
        }

        // Deletes the old file and starts a new one whose first lines carry the totals just
        // replayed.
        clearPersistentQueue();
        registerReceivers();
    }

    private void registerReceivers() {
        context.registerReceiver(mConnReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Context.unregisterReceiver throws if the receiver is not registered, so this should run once
     * per instance. Errors from closing the writer are ignored.
     */
    public void close() {
        connection.close();

        context.unregisterReceiver(mConnReceiver);
        try {
            out.close();
        }
        catch (Exception dontCare) {
        }
    }

    public void setApplicationStarted(boolean started) {
        applicationStarted = started;
    }

    /**
     * True only when the connectivity service exists and reports an active network that is
     * connected.
     */
    public boolean isInternetConnected() {
        boolean connected = false;
        ConnectivityManager ncm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (ncm != null) {
            NetworkInfo activeNetworkInfo = ncm.getActiveNetworkInfo();

            if (activeNetworkInfo != null) {
                connected = activeNetworkInfo.isConnected();
            }
        }
        return connected;
    }

    /**
     * Resets both counters, replays the event file if present, then logs the totals to Flurry.
     */
    private void performFailedSpendPointsCalculation() {
        failedSpendPoints = 0;
        unconfirmedSpendPoints = 0;
        if (queue.exists()) {
            try {
                BufferedReader in;
                in = new BufferedReader(new FileReader(queue));
                readEventQueue(in);
                in.close();
            } catch (Exception ex) {
                Map<String, String> eventData = Animate2DLite.createEvent();
                eventData.put("read", ex.getMessage());
                FlurryAgent.logEvent("event_queue_error", eventData);
            }
            // Stats are logged whenever the file exists, even after a read error, with whatever
            // totals were reached.
            Map<String, String> eventData = Animate2DLite.createEvent();
            eventData.put("failed_spend_points", Integer.toString(failedSpendPoints));
            eventData.put("unconfirmed_spend_points", Integer.toString(unconfirmedSpendPoints));
            FlurryAgent.logEvent("event_queue_stats", eventData);
        }
    }

    /**
     * Each write_ method appends one event line: the keyword, then an optional space and value,
     * then a newline. It flushes so the line reaches the file before returning, and any write
     * error, including a null writer, is logged to Flurry instead of thrown.
     */
    void write_connect_request() {
        try {
            out.write(CONNECT_REQUEST);
            out.write("\n");
            out.flush();
        }
        catch (Exception ex) {
            Map<String, String> eventData = Animate2DLite.createEvent();
            eventData.put("write", ex.getMessage());
            FlurryAgent.logEvent("event_queue_error", eventData);
        }
    }

    void write_update_points_request() {
        try {
            out.write(UPDATE_POINTS_REQUEST);
            out.write("\n");
            out.flush();
        }
        catch (Exception ex) {
            Map<String, String> eventData = Animate2DLite.createEvent();
            eventData.put("write", ex.getMessage());
            FlurryAgent.logEvent("event_queue_error", eventData);
        }
    }

    void write_spend_points_request(int amount) {
        try {
            out.write(SPEND_POINTS_REQUEST);
            out.write(" ");
            out.write(Integer.toString(amount));
            out.write("\n");
            out.flush();
        }
        catch (Exception ex) {
            Map<String, String> eventData = Animate2DLite.createEvent();
            eventData.put("write", ex.getMessage());
            FlurryAgent.logEvent("event_queue_error", eventData);
        }
    }

    void write_spend_points_response(int amount) {
        try {
            out.write(SPEND_POINTS_RESPONSE);
            out.write(" ");
            out.write(Integer.toString(amount));
            out.write("\n");
            out.flush();
        }
        catch (Exception ex) {
            Map<String, String> eventData = Animate2DLite.createEvent();
            eventData.put("write", ex.getMessage());
            FlurryAgent.logEvent("event_queue_error", eventData);
        }
    }

    void write_spend_points_checkpoint(int lastPoints) {
        try {
            out.write(SPEND_POINTS_CHECKPOINT);
            out.write(" ");
            out.write(Integer.toString(lastPoints));
            out.write("\n");
            out.flush();
        }
        catch (Exception ex) {
            Map<String, String> eventData = Animate2DLite.createEvent();
            eventData.put("write", ex.getMessage());
            FlurryAgent.logEvent("event_queue_error", eventData);
        }
    }

    void write_balance_checkpoint(int points) {
        try {
            out.write(BALANCE_CHECKPOINT);
            out.write(" ");
            out.write(Integer.toString(points));
            out.write("\n");
            out.flush();
        }
        catch (Exception ex) {
            Map<String, String> eventData = Animate2DLite.createEvent();
            eventData.put("write", ex.getMessage());
            FlurryAgent.logEvent("event_queue_error", eventData);
        }
    }

    void write_spend_points_reconciliation_request(int amount) {
        try {
            out.write(SPEND_POINTS_RECONCILIATION_REQUEST);
            out.write(" ");
            out.write(Integer.toString(amount));
            out.write("\n");
            out.flush();
        }
        catch (Exception ex) {
            Map<String, String> eventData = Animate2DLite.createEvent();
            eventData.put("write", ex.getMessage());
            FlurryAgent.logEvent("event_queue_error", eventData);
        }
    }

    void write_spend_points_reconciliation_response(int points) {
        try {
            out.write(SPEND_POINTS_RECONCILIATION_RESPONSE);
            out.write(" ");
            out.write(Integer.toString(points));
            out.write("\n");
            out.flush();
        }
        catch (Exception ex) {
            Map<String, String> eventData = Animate2DLite.createEvent();
            eventData.put("write", ex.getMessage());
            FlurryAgent.logEvent("event_queue_error", eventData);
        }
    }

    void write_earned_points_event(int lastPoints) {
        try {
            out.write(EARNED_POINTS_EVENT);
            out.write(" ");
            out.write(Integer.toString(lastPoints));
            out.write("\n");
            out.flush();
        }
        catch (Exception ex) {
            Map<String, String> eventData = Animate2DLite.createEvent();
            eventData.put("write", ex.getMessage());
            FlurryAgent.logEvent("event_queue_error", eventData);
        }
    }

    void write_spend_points_failed(final String errorMessage) {
        // Line breaks become spaces because replay reads one event per line, and a multi-line
        // message would split into lines the reader does not recognise.
        String message = errorMessage.replace("\n", " ").replace("\r", " ");

        try {
            out.write(SPEND_POINTS_FAILED);
            out.write(" ");
            out.write(message);
            out.write("\n");
            out.flush();
        }
        catch (Exception ex) {
            Map<String, String> eventData = Animate2DLite.createEvent();
            eventData.put("write", ex.getMessage());
            FlurryAgent.logEvent("event_queue_error", eventData);
        }
    }

    void write_update_points_failed(final String errorMessage) {
        String message = errorMessage.replace("\n", " ").replace("\r", " ");

        try {
            out.write(UPDATE_POINTS_FAILED);
            out.write(" ");
            out.write(message);
            out.write("\n");
            out.flush();
        }
        catch (Exception ex) {
            Map<String, String> eventData = Animate2DLite.createEvent();
            eventData.put("write", ex.getMessage());
            FlurryAgent.logEvent("event_queue_error", eventData);
        }
    }

    /**
     * Replay splits this line on its first two spaces, so the balance reads back correctly only
     * when currencyName contains no space.
     */
    void write_update_points_response(String currencyName, int points) {
        try {
            out.write(UPDATE_POINTS_RESPONSE);
            out.write(" ");
            out.write(currencyName);
            out.write(" ");
            out.write(Integer.toString(points));
            out.write("\n");
            out.flush();
        }
        catch (Exception ex) {
            Map<String, String> eventData = Animate2DLite.createEvent();
            eventData.put("write", ex.getMessage());
            FlurryAgent.logEvent("event_queue_error", eventData);
        }
    }

    /**
     * Reads the value after the first space: "spend_points_request 15" gives 15,
     * "spend_points_request" gives ERROR, and a non-numeric value throws NumberFormatException.
     */
    private int parseSingleIntValue(final String str) {
        String[] tokens = str.split(" ", 2);
        if (tokens.length < 2) {
            // invalid
            return ERROR;
        }
        return Integer.parseInt(tokens[1]);
    }

    /**
     * Splits into at most three tokens: keyword, name and remainder. Fewer than three gives null.
     */
    private String[] parseStringArray(final String str) {
        String[] tokens = str.split(" ", 3);
        if (tokens.length < 3) {
            // invalid
            return null;
        }
        return tokens;
    }

    private int parseSpendPointsRequest(final String input) {
        return parseSingleIntValue(input);
    }

    private int parseSpendPointsCheckpoint(final String input) {
        return parseSingleIntValue(input);
    }

    private String parseSpendPointsFailed(final String input) {
        return parseErrorString(input);
    }

    private String parseErrorString(final String input) {
        return parseErrorString(input);
    }

    private int parseSpendPointsResponse(final String input) {
        return parseSingleIntValue(input);
    }

    private int parseBalanceCheckpoint(final String input) {
        return parseSingleIntValue(input);
    }

    private String[] parseUpdatePointsResponse(final String input) {
        return parseStringArray(input);
    }

    private String parseUpdatePointsFailed(final String input) {
        return parseErrorString(input);
    }

    private int parseEarnedPointsEvent(final String input) {
        return parseSingleIntValue(input);
    }

    /**
     * Rebuilds spend state by matching requests with later replies in order. Requests and positive
     * checkpoints join a FIFO of unconfirmed amounts, a failure moves the oldest to the failed
     * list, and a success removes the oldest. For "spend_points_request 10", "spend_points_request
     * 5", a failure line and "spend_points_response 85", the result is failedSpendPoints 10,
     * unconfirmedSpendPoints 0 and lastQueueBalance 85.
     */
    private void readEventQueue(BufferedReader in) {
        LinkedList<Integer> unconfirmedSpendQueue = new LinkedList<Integer>();
        LinkedList<Integer> failedSpendQueue = new LinkedList<Integer>();

        try {
            for (String event = in.readLine(); event != null; event = in.readLine()) {
                event = event.trim();

                // Lines matching none of these prefixes are skipped, such as update_points_request
                // and both reconciliation lines.
                if (event.startsWith(SPEND_POINTS_REQUEST)) {
                    int amount = parseSpendPointsRequest(event);
                    unconfirmedSpendQueue.add(amount);
                    lastQueueBalance -= amount;
                } else if (event.startsWith(SPEND_POINTS_CHECKPOINT)) {
                    int lastPoints = parseSpendPointsCheckpoint(event);
                    // A zero checkpoint carries no spend, so no reply may settle it.
                    if (lastPoints > 0) unconfirmedSpendQueue.add(lastPoints);
                    lastQueueBalance -= lastPoints;
                } else if (event.startsWith(SPEND_POINTS_FAILED)) {
                    // With no pending spend, removeFirst throws NoSuchElementException. That is
                    // not an IOException, so the replay ends in the caller's catch before the
                    // totals are summed.
                    Integer points = unconfirmedSpendQueue.removeFirst();
                    failedSpendQueue.add(points);
                } else if (event.startsWith(SPEND_POINTS_RESPONSE)) {
                    // success
                    int balance = parseSpendPointsResponse(event);
                    lastQueueBalance = balance;
                    // Replies are taken to arrive in request order, so the oldest pending amount
                    // is the one settled.
                    unconfirmedSpendQueue.removeFirst();
                } else if (event.startsWith(UPDATE_POINTS_RESPONSE)) {
                    // success
                    // we just want stats
                    String[] parse = parseUpdatePointsResponse(event);
                    // A line with fewer than three tokens gives null and throws here, which also
                    // ends the replay in the caller's catch.
                    lastQueueBalance = Integer.parseInt(parse[BALANCE_INDEX]);
                } else if (event.startsWith(UPDATE_POINTS_FAILED)) {
                    // we just want stats
                } else if (event.startsWith(EARNED_POINTS_EVENT)) {
                    // success
                    // we just want stats
                    int points = parseEarnedPointsEvent(event);
                    // The logged value is the new balance, not an increment, matching
                    // earnedPoints.
                    lastQueueBalance = points;
                } else if (event.startsWith(BALANCE_CHECKPOINT)) {
                    // success
                    // we just want stats
                    int points = parseBalanceCheckpoint(event);
                    lastQueueBalance = points;
                } else if (event.startsWith(CONNECT_REQUEST)) {
                    // success
                    // we just want stats
                }
            }
        } catch (IOException ex) {
            Map<String, String> eventData = Animate2DLite.createEvent();
            eventData.put("read", ex.getMessage());
            FlurryAgent.logEvent("event_queue_error", eventData);
            return;
        }

        Iterator<Integer> iterator;

        // Totals are added only after the whole file is read, so an error thrown earlier leaves
        // both at zero.
        iterator = failedSpendQueue.iterator();
        while (iterator.hasNext()) {
            int amount = iterator.next();
            failedSpendPoints = failedSpendPoints + amount;
        }

        iterator = unconfirmedSpendQueue.iterator();
        while (iterator.hasNext()) {
            int amount = iterator.next();
            unconfirmedSpendPoints = unconfirmedSpendPoints + amount;
        }

        unconfirmedSpendQueue.clear();
        failedSpendQueue.clear();
    }

    /**
     * Opens the new file and writes its two header lines. Example: failed 10 and unconfirmed 5
     * with balance 85 give "spend_points_checkpoint 15" and "balance_checkpoint 85". On the next
     * replay the 15 counts as one unconfirmed spend, and the balance line replaces the 15
     * subtracted just before it.
     */
    private void openOutputWriter(File queue) {
        try {
            out = new BufferedWriter(new FileWriter(queue, true));
            write_spend_points_checkpoint(failedSpendPoints + unconfirmedSpendPoints);
            write_balance_checkpoint(lastQueueBalance);
        } catch (Exception ex) {
            Map<String, String> eventData = Animate2DLite.createEvent();
            eventData.put("open", "open file failed");
            FlurryAgent.logEvent("event_queue_error", eventData);
        }
    }

    /**
     * Restarts the event file: closes any open writer, deletes the file and reopens it with
     * checkpoint lines for the current counters and balance.
     */
    private void clearPersistentQueue() {
        try {
            if (out != null) {
                out.close();
            }
        } catch (Exception ex) {
            Map<String, String> eventData = Animate2DLite.createEvent();
            eventData.put("close", ex.getMessage());
            FlurryAgent.logEvent("event_queue_error", eventData);
        }

        queue.delete();

        openOutputWriter(queue);
    }

    /**
     * While points are unresolved, any successful spend reply is taken as the reply to
     * reconcileSpendPoints, and the listener is not told about this spend.
     */
    public void getSpendPointsResponse(String currencyName, int balance) {
        if (haveUnresolvedPoints()) {
            write_spend_points_reconciliation_response(balance);

            failedSpendPoints = 0;
            unconfirmedSpendPoints = 0;

            state = NORMAL;
            // The counters are zeroed first so the new file's checkpoint is 0, which replay does
            // not enqueue.
            clearPersistentQueue();

            // State is now NORMAL, so getPoints reports the cached balance and asks the connection
            // for the real one.
            getPoints();
        } else {
            write_spend_points_response(balance);
            // While disconnected the reply is logged but neither cached nor passed on.
            if (state == NORMAL) {
                lastQueueBalance = balance;
                listener.getSpendPointsResponse(currencyName, balance);
            }
        }
    }

    /**
     * Logs the failure without changing the counters, so a failure reported by the connection
     * becomes a failed spend only on the next replay. spendPoints also calls this while
     * DISCONNECTED, when the listener is skipped.
     */
    public void getSpendPointsResponseFailed(String message) {
        write_spend_points_failed(message);

        if (state == NORMAL) {
            listener.getSpendPointsResponseFailed(message);
        }
    }

    /**
     * Logs the balance reply first. It then either starts reconciliation, hiding this balance from
     * the listener, or caches and forwards it while NORMAL.
     */
    public void getUpdatePoints(String currencyName, int balance) {
        write_update_points_response(currencyName, balance);

        if (haveUnresolvedPoints()) {
            reconcileSpendPoints();
        } else {
            if (state == NORMAL) {
                lastQueueBalance = balance;
                listener.getUpdatePoints(currencyName, balance);
            }
        }
    }

    public void getUpdatePointsFailed(String message) {
        write_update_points_failed(message);
        if (state == NORMAL) {
            listener.getUpdatePointsFailed(message);
        }
    }

    /**
     * Treats amount as the new balance, not an increment, and forwards it whatever the state.
     */
    @Override
    public void earnedPoints(int amount) {
        lastQueueBalance = amount;
        write_earned_points_event(amount);
        listener.earnedPoints(amount);
    }

    /**
     * True while offline or replayed spends remain to be settled with the connection.
     */
    boolean haveUnresolvedPoints() {
        return failedSpendPoints + unconfirmedSpendPoints > 0;
    }

    public void showFullScreenAd() {
        connection.showFullScreenAd();
    }

    /**
     * While disconnected, the listener gets the cached balance under a fixed currency name instead
     * of the offers screen.
     */
    public void showOffers() {
        if (state == DISCONNECTED) {
            listener.getUpdatePoints("creativos", lastQueueBalance);
        } else {
            connection.showOffers();
        }
    }

    /**
     * Settles every outstanding spend with one call. Example: failedSpendPoints 10 and
     * unconfirmedSpendPoints 5 send spendPoints(15). It calls the connection directly, so no
     * spend_points_request line is written and the state is not checked.
     */
    public void reconcileSpendPoints() {
        int totalSpendPoints = failedSpendPoints + unconfirmedSpendPoints;
        write_spend_points_reconciliation_request(totalSpendPoints);
        connection.spendPoints(totalSpendPoints);
    }

    /**
     * The request line is written before the outcome so replay can pair it with the failure or
     * response that follows.
     */
    public void spendPoints(int amount) {
        write_spend_points_request(amount);

        if (state == NORMAL) {
            connection.spendPoints(amount);
        }
        // Example: a cached balance of 100 and an offline spend of 30 give failedSpendPoints 30,
        // balance 70 and a spend_points_failed line. The listener is not notified because state is
        // DISCONNECTED.
        if (state == DISCONNECTED) {
            failedSpendPoints = failedSpendPoints + amount;
            lastQueueBalance = lastQueueBalance - amount;
            getSpendPointsResponseFailed(INTERNET_NOT_CONNECTED);
        }
    }

    /**
     * Award requests are not journalled and go to the connection in every state.
     */
    public void awardPoints(int amount) {
        connection.awardPoints(amount);
    }

    public float getCurrencyMultiplier() {
        return connection.getCurrencyMultiplier();
    }

    public void getDailyRewardAd() {
        connection.getDailyRewardAd();
    }

    public void getDisplayAd() {
        connection.getDisplayAd();
    }

    public void getFullScreenAd() {
        connection.getFullScreenAd();
    }

    /**
     * Skipped while disconnected; the connectivity receiver calls it again after reconnecting.
     */
    @Override
    public void connect() {
        if (state != DISCONNECTED) {
            write_connect_request();
            connection.connect();
        }
    }

    /**
     * Picks one of three cases from state and cached balance. The first test is true only for
     * DISCONNECTED with a cached balance of 0, which does nothing.
     */
    public void getPoints() {
        if ((state != DISCONNECTED || lastQueueBalance != 0) == false) {
            // no-op
        }
        else if (state == DISCONNECTED && lastQueueBalance > 0) {
            // Offline with a positive balance, only the cached value is reported.
            listener.getUpdatePoints("creativos", lastQueueBalance);
        } else {
            // Reached when NORMAL, and also when DISCONNECTED with a negative cached balance. The
            // cached value is shown at once, and the connection's reply arrives later through
            // getUpdatePoints.
            listener.getUpdatePoints("creativos", lastQueueBalance);
            write_update_points_request();
            connection.getPoints();
        }
    }

    /**
     * Award and ad callbacks reach the listener only while NORMAL.
     */
    public void getAwardPointsResponse(String currencyName, int amount) {
        if (state == NORMAL) {
            listener.getAwardPointsResponse(currencyName, amount);
        }
    }

    public void getAwardPointsResponseFailed(String errorMessage) {
        if (state == NORMAL) {
            listener.getAwardPointsResponseFailed(errorMessage);
        }
    }

    public void getDailyRewardAdResponse() {
        if (state == NORMAL) {
            listener.getDailyRewardAdResponse();
        }
    }

    public void getDailyRewardAdResponseFailed(int error) {
        if (state == NORMAL) {
            listener.getDailyRewardAdResponseFailed(error);
        }
    }

    public void getDisplayAdResponse(View view) {
        if (state == NORMAL) {
            listener.getDisplayAdResponse(view);
        }
    }

    public void getDisplayAdResponseFailed(String message) {
        if (state == NORMAL) {
            listener.getDisplayAdResponseFailed(message);
        }
    }

    /**
     * Logs a Flurry "button" event whose data is built from eventId and spendAmount.
     */
    public void logButtonEvent(final int eventId,
                               final int spendAmount,
                               final int buttonId) {
        Map<String, String> eventData = Animate2DLite.createButtonEvent(eventId, spendAmount);
        FlurryAgent.logEvent("button", eventData);
    }

    /**
     * Opens the help page with an ACTION_VIEW intent. When no app can handle it, the
     * ActivityNotFoundException is ignored.
     */
    @Override
    public void launchHelpActivity() {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://help-docs.example/p/documentation.html")));
        } catch (android.content.ActivityNotFoundException anfe) {
            // no-op
        }
    }
}
