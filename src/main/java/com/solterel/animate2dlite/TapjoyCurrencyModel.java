/*
 * Adapts the Tapjoy SDK to the app's CurrencyModel and Connection interfaces. Requests go out
 * through the singleton TapjoyConnect instance, with this object passed as the callback receiver.
 * These requests award, spend or fetch points, load ads and show offers. Every such request is
 * silently skipped while that instance is null, so connect() has to run first. Tapjoy's
 * asynchronous replies return through the notifier methods here and are handed unchanged to the
 * CurrencyModelQueue built in the constructor. Button events are logged through Flurry, and the
 * help action opens a web page.
 */
package com.solterel.animate2dlite;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDailyRewardAdNotifier;
import com.tapjoy.TapjoyDisplayAdNotifier;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyFullScreenAdNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

import java.util.Map;

public class TapjoyCurrencyModel implements
Connection,
CurrencyModel, 
TapjoyAwardPointsNotifier, 
TapjoySpendPointsNotifier, 
TapjoyEarnedPointsNotifier, 
TapjoyNotifier, 
TapjoyDisplayAdNotifier, 
TapjoyFullScreenAdNotifier, 
TapjoyDailyRewardAdNotifier {
	
	final Context context;
	final CurrencyModelQueue queue;
	final String appId;
	final String key;
	boolean applicationStarted;
	
	@Override
	public void setApplicationStarted(boolean bool) {
		this.applicationStarted = bool;
	}
	
	public TapjoyCurrencyModel(Context context, String appId, String key, CurrencyModelListener listener) {
		this.context = context;
		this.appId = appId;
		this.key = key;
		// The queue gets both this model and the listener, so every notifier callback below has
		// somewhere to forward its reply.
		this.queue = new CurrencyModelQueue(context, this, listener);
	}
	
	@Override
	public void close() {
		
	}
	
	public CurrencyModelQueue getQueue() {
		return this.queue;
	}
	
	@Override
	public void connect() {
		// The connect request creates the singleton that the next line fetches, so the
		// earned-points notifier can only be set after this call.
		TapjoyConnect.requestTapjoyConnect(this.context, this.appId, this.key);
		TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(this);
	}
	
	@Override
	public void awardPoints(int points) {
		TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
		if(tapjoy != null) {
			// The new total arrives later in getAwardPointsResponse, or the error in
			// getAwardPointsResponseFailed.
			tapjoy.awardTapPoints(points, this);
		}
	}
	
	@Override
	public void getPoints() {
		TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
		if(tapjoy != null) {
			// The current balance comes back asynchronously through getUpdatePoints or
			// getUpdatePointsFailed.
			tapjoy.getTapPoints(this);
		}
	}
	
	@Override
	public void spendPoints(int points) {
		TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
		if(tapjoy != null) {
			// The outcome returns through getSpendPointsResponse or getSpendPointsResponseFailed.
			tapjoy.spendTapPoints(points, this);
		}
	}
	
	@Override
	public void showFullScreenAd() {
		TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
		if(tapjoy != null) {
			tapjoy.showFullScreenAd();
		}
	}
	
	@Override
	public void showOffers() {
		TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
		if(tapjoy != null) {
			tapjoy.showOffers();
		}
	}
	
	@Override
	public float getCurrencyMultiplier() {
		TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
		// Before connect() there is no instance, and 1.0 leaves amounts unchanged; for example, 40
		// points times 1.0 stays 40.
		if(tapjoy == null) {
			return 1.0f;
		}
		else {
			return tapjoy.getCurrencyMultiplier();
		}
	}
	
	@Override
	public void getDailyRewardAd() {
		TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
		if(tapjoy != null) {
			// The reply is handled by getDailyRewardAdResponse or getDailyRewardAdResponseFailed.
			tapjoy.getDailyRewardAd(this);
		}
	}
	
	@Override
	public void getDisplayAd() {
		TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
		if(tapjoy != null) {
			// A loaded ad arrives as a View in getDisplayAdResponse.
			tapjoy.getDisplayAd(this);
		}
	}
	
	@Override
	public void getFullScreenAd() {
		TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
		if(tapjoy != null) {
			tapjoy.getFullScreenAd(this);
		}
	}
	
	@Override
	public void getAwardPointsResponse(String currencyName, int pointTotal) {
		this.queue.getAwardPointsResponse(currencyName, pointTotal);
	}
	
	@Override
	public void getAwardPointsResponseFailed(String error) {
		this.queue.getAwardPointsResponseFailed(error);
	}
	
	@Override
	public void getSpendPointsResponse(String currencyName, int pointTotal) {
		this.queue.getSpendPointsResponse(currencyName, pointTotal);
	}
	
	@Override
	public void getSpendPointsResponseFailed(String error) {
		this.queue.getSpendPointsResponseFailed(error);
	}
	
	@Override
	public void getUpdatePoints(String currencyName, int totalPoints) {
		this.queue.getUpdatePoints(currencyName, totalPoints);
	}
	
	@Override
	public void getUpdatePointsFailed(String error) {
		this.queue.getUpdatePointsFailed(error);
	}
	
	@Override
	public void earnedTapPoints(int amount) {
		// Tapjoy reports points earned outside an explicit request here, and the queue receives
		// them under the name earnedPoints.
		this.queue.earnedPoints(amount);
	}
	
	@Override
	public void getDailyRewardAdResponse() {
		this.queue.getDailyRewardAdResponse();
	}
	
	@Override
	public void getDailyRewardAdResponseFailed(int error) {
		this.queue.getDailyRewardAdResponseFailed(error);
	}
	
	@Override
	public void getDisplayAdResponse(View view) {
		// The view is forwarded as is, so whatever the queue notifies decides where the ad is
		// placed.
		this.queue.getDisplayAdResponse(view);
	}
	
	// CurrencyModelListener has no full screen ad callback: the ad is shown by showFullScreenAd.
	@Override
	public void getFullScreenAdResponse() {
	}
	
	@Override
	public void getFullScreenAdResponseFailed(int error) {
	}
	
	static final String INTERNET_NOT_CONNECTED = "internet not connected";
	
	@Override
	public void getDisplayAdResponseFailed(String error) {
		this.queue.getDisplayAdResponseFailed(error);
	}
	
	// Log the button event through Flurry
	
	@Override
	public void logButtonEvent(int current_currency,
			int last_currency_delta,
			int selected_object_effect) {
		// Record the event
		Map<String, String> params = Animate2DLite.createButtonEvent(current_currency, last_currency_delta);
		// The event is recorded under the name "button", with parameters built from the current
		// currency and the last change in currency.
		FlurryAgent.logEvent("button", params);
	}
	
	@Override
	public void launchHelpActivity() {
		// If no installed app can handle a VIEW intent for the page, the ActivityNotFoundException
		// is caught and the call returns without showing anything.
		try {
	    	Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.example/p/documentation.html"));
	    	context.startActivity(myIntent);
		}
		catch(ActivityNotFoundException e) {
			}
	}
	
}
