/*
 * Banner ad view that requests ads while attached to a window and refreshes them on a timer.
 * Constructors fill the shared AdConstants state (publisher id, testing flag, market id, key,
 * screen size, banner size) and store the banner's pixel size in static fields used by every
 * instance. Attaching calls setRefreshInterval(false), which requests an ad and schedules
 * MSG_FETCH_AD on mHandler; detaching cancels it. requestFreshAd checks visibility, size and
 * request frequency before starting AdLoadTask3.
 */
package com.elrivo.adwoad;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * This class instantiates an ad view by which you could display your banner ads. As a ViewGroup 
 * itself, AdwoAdView can be rendered in two ways:
 * 1. XML layout:
 * AdwoAdView can be declared within an XML layout file. The attribute {@code testing} in the namespace 
 * {@code http://schemas.android.com/apk/res/<your_package_name>} enables the test mode:
 * <pre>
 * {@code
 * <com.elrivo.adwoad.AdwoAdView
 *     xmlns:adwo="http://schemas.android.com/apk/res/<your_package_name>"
 *     android:id="@+id/main_ad"
 *     adwo:testing="true"
 *     android:layout_width="fill_parent"
 *     android:layout_height="50dp" />} 
 * </pre>
 * 2. Programmatic generation:
 * You can also create an ad view in your activity's code and add it to an existing layout: 
 * <pre>
 * {@code
 * // Create the adView
 * AdwoAdView adView = new AdwoAdView(this, "your_publisher_id", false);
 * 
 * LinearLayout layout = (LinearLayout)findViewById(R.id.main_content);
 * 
 * // Add the adView to it
 * layout.addView(adView);
 * }
 * </pre>
 */
public final class AdwoAdView extends RelativeLayout {

    /**
     * Current ad content; hasAd reports whether it is set, and setVisibility(INVISIBLE) destroys
     * and clears it.
     */
    BannerWebView adView;
    AdListener listener;
    
    /**
     * Set on attach and cleared on detach; requestFreshAd does nothing while it is false.
     */
    private volatile boolean isOnScreen;
    /**
     * Set when an interval of 0 is given; then no repeat fetch is scheduled after the first
     * request.
     */
    volatile boolean isSingleRequest = false;
    
    /**
     * Static, so every AdwoAdView shares one size and the last one initialised sets it.
     */
    private static int adWidth;
    private static int adHeight;
    
    int animationType = 1;
    
    Random random = new Random();

    /**
     * Getter for property 'adWidth'.
     *
     * @return 	Value for property 'adWidth'.
     */
	final int getAdWidth() {
		return adWidth;
	}

	/**
	 * Setter for property 'adWidth'.
	 *
	 * @param _adWidth	Value to set for property 'adWidth'.
	 */
	final void setAdWidth(int _adWidth) {
		adWidth = _adWidth;
	}

	/**
	 * Getter for property 'adHeight'.
	 *
	 * @return	Value for property 'adHeight'.
	 */
	final int getAdHeight() {
		return adHeight;
	}

	/**
	 * Setter for property 'adHeight'.
	 *
	 * @param _adHeight	Value to set for property 'adHeight'.
	 */
	final void setAdHeight(int _adHeight) {
		adHeight = _adHeight;
	}

    /**
     * Sets the agent channel's id.
     * 
     * @param chnId	The builtin channel ID.
	 */
	public static void setAggChannelId(byte chnId) {
		AdConstants.aggChannelId = chnId;
	}
	
	/**
	 * Sets the market id.
	 * 
	 * @param marketId	The builtin market ID. 
	 */
	public static void setMarketId(byte marketId) {
		AdConstants.marketId = marketId;
	}

    /**
     * Determine whether this ad view should match the width of the screen.
     * 
     * @param value	{@code true} means the ad view should match the width of the screen.
     */
	public static void setBannerMatchScreenWidth(boolean value){
		// Read only in init, so it must be set before a view is constructed.
		matchScreenWidth = value;
	}
	
	private static boolean matchScreenWidth = false; 
	
	/**
	 * Set the desirable banner height.
	 * 
	 * @param value	The expected banner height.
	 */
	public static void setDesirableBannerHeight(int value) {		    	
		// Marks the banner size as chosen by the app; init only applies its own 360 and 400 dp
		// sizes when the size is still 320x50.
		AdConstants.bannerHeight = value;
		AdConstants.customBannerSize = true;
	}

	/**
	 * Set the desirable banner width.
	 * 
	 * @param value	The expected banner width.
	 */
	public static void setDesirableBannerWidth(int value) {		    	
		AdConstants.bannerWidth = value;
		AdConstants.customBannerSize = true;
	}
    
	/**
	 * Setter for the request interval.
	 * 
	 * @param interval 
	 * 		The request interval in seconds; 0 means a single request. 
	 */
	public final void setRequestInterval(int interval){
		// 0 marks a single request. The shared interval is only raised, never lowered, so with 0
		// the configured interval is kept unless it is 0 or less.
		if(interval==0){
	    	isSingleRequest = true;
	    }
	    if(AdConfig.requestInterval<=interval){
	    	AdConfig.requestInterval = interval;
	    }else{
	    	Log.e("Adwo", "The request interval you just set" +
	    		" is too short, we have set the interval at "+AdConfig.requestInterval);
	    }
	}

	/**
	 * Assign keywords one by one with a space to indicate what your application is about.
	 * 
	 * @param keywords	Splitted with a space.
	 */
	public final void setKeyWords(String keywords) {
		AdConstants.keywords = keywords;
	}
    
	/**
	 * Set the desirable animation type when switching ads.
	 * 
	 * @param type	The animation type.
	 */
	public final void setAnimationType(int type){
		animationType = type;
	}
	
	/**
     * Instantiate an Ad view and launch a request with a given ad interval.
     * 
     * @param context	The Context associated with this AdwoAdView.
     * @param publisherId	Your unique publisher identifier which identify you as an ad supplier. 
     * @param testing 	{@code true} if you are running the implementation and loading test ad at your local device, 
     * 					otherwise {@code false}.
     * @param interval	The interval between each ad request in seconds.
     */
    public AdwoAdView(Context context, String publisherId, boolean testing, int interval) {
        super(context, null, 0);
        
        AdConstants.setPublisherId(publisherId);
        
        // Returns before any view setup, leaving the view without a key, screen size or banner
        // size.
        if(!AdFileUtils.isSdkReady(context)) return;
        isOnScreen = false;
		
		setFocusable(true);
		setDescendantFocusability(RelativeLayout.FOCUS_AFTER_DESCENDANTS);
		setClickable(true);
		// Only turns testing on; a false value leaves an earlier setting as it was.
		if(testing){
			AdConstants.setBannerTesting(testing);
		}
		//set request interval and make check action.
		setRequestInterval(interval);
		
		// init runs before the config is loaded, so banner sizing does not depend on the loaded
		// config.
		init(context);
		AdConstants.config = AdConfig.load(context);
    }
    
    /**
     * Instantiate an Ad view and launch a request with an ad interval which is set to default 30s.
     * 
     * @param context	The Context associated with this AdwoAdView.
     * @param publisherId	Your unique publisher identifier which identify you as an ad supplier. 
     * @param testing 	{@code true} if you are running the implementation and loading test ad at your local device, 
     * 					otherwise {@code false}.
     */
    public AdwoAdView(Context context, String publisherId, boolean testing) {
    	this(context, publisherId, testing, 30);
    }
    
    /**
     * {@inheritDoc}
     */
    public AdwoAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        if(!AdFileUtils.isSdkReady(context)) return;
        isOnScreen = false;
		
		setFocusable(true);
		setDescendantFocusability(RelativeLayout.FOCUS_AFTER_DESCENDANTS);
		setClickable(true);
		
		// The testing attribute is read from the app's own resource namespace, as in the class
		// example.
		String nameSpace = "http://schemas.android.com/apk/res/"+context.getPackageName();
		if(attrs!=null){
			boolean testing = attrs.getAttributeBooleanValue(nameSpace, "testing", false);
			if (testing) {
				AdConstants.setBannerTesting(testing);
			}
		}
		
		//Initialize publisher id.
		String id = AdConstants.getPublisherId(context);
		// Layout-inflated views take the publisher id from AdConstants.getPublisherId rather than
		// from a constructor argument.
		AdConstants.setPublisherId(id);
		
		init(context);
		AdConstants.config = AdConfig.load(context);
    }
    
    /**
     * {@inheritDoc}
     */
    public AdwoAdView(Context context, AttributeSet attrs) {
    	this(context, attrs, 0);
    }
    
    private void init(Context context){
    	byte marketId = AdConstants.getMarketId(context);
		// Only a positive market id replaces the one already set through setMarketId.
		if(marketId>0){
			AdConstants.marketId = marketId;
		}
		AdConstants.adwoKey = AdwoKey.getInstance(context);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Stores sizes in portrait order, as AdDisplay does, so banner width follows the short
		// side.
		if(metrics.widthPixels>metrics.heightPixels){
			AdConstants.screenWidth = metrics.heightPixels;
			AdConstants.screenHeight = metrics.widthPixels;
		}else{
			AdConstants.screenWidth = metrics.widthPixels;
			AdConstants.screenHeight = metrics.heightPixels;
		}
		AdConstants.density = metrics.density;
		Log.i("Adwo", "Version 5.0 width: "+metrics.widthPixels+" height:"+metrics.heightPixels+"   density:"+metrics.density+"-dp:"+metrics.xdpi+"-"+metrics.ydpi+
				"---marketId:"+AdConstants.marketId);
		AdConstants.setup(context);
		// Matching the screen width keeps a 320:50 ratio: 1080 px at density 3 gives 360 dp wide
		// and 50*360/320 = 56 dp high after integer division.
		if(matchScreenWidth){
			AdConstants.bannerWidth = (int) (AdConstants.screenWidth/AdConstants.density);
			AdConstants.bannerHeight = 50*AdConstants.bannerWidth/320;
		}else if(AdConstants.bannerWidth==320
				&&AdConstants.bannerHeight==50){
			// The default 320x50 is widened for 360 dp and 400 dp screens, for example to 400x62
			// dp; other widths keep 320x50.
			int widthDp = (int) (AdConstants.screenWidth/AdConstants.density);
			if(widthDp==360){
				AdConstants.bannerWidth = 360;
				AdConstants.bannerHeight = 56;
			}else if(widthDp==400){
				AdConstants.bannerWidth = 400;
				AdConstants.bannerHeight = 62;
			}
		}
		// Converts dp to pixels, for example 320x50 dp at density 3 gives 960x150 px.
		// requestFreshAd compares view sizes against these values.
		setAdWidth((int) (AdConstants.bannerWidth*metrics.density));
		setAdHeight((int) (AdConstants.bannerHeight*metrics.density));
		
		Log.d("Adwo", "AdwoAdView initiating...");
    }

	/**
     * This is the entry point to fetch new ad.
     */
	final void requestFreshAd(){
		if(!isOnScreen){
			return;
		}
		// While isFirst is true the parent and view size checks are skipped.
		if(!isFirst){
			//Check 'MATCH_PARENT' and 'WRAP_CONTENT'.
			ViewGroup parentView = (ViewGroup) getParent();
			if(parentView==null){
				Log.e("Adwo", "The Adview's parent view does not exist.");
				return;
			}
			// Both this view and its parent must be at least the banner's pixel size in each
			// direction; otherwise the request is dropped without a listener call.
			if(parentView.getWidth()<getAdWidth()||parentView.getHeight()<getAdHeight()
					||getWidth()<getAdWidth()||getHeight()<getAdHeight()){
				Log.e("Adwo", "The Adview's size is not correctly defined. Please make sure that the width of adview or its parent view equals or greater than 50, and hight of adview or its parent view equals or greater than 50.");
				return;
			}
		}

		//Check the frequency of this calling.
		if(AdConstants.isBannerRequestTooFrequent()){
			Log.e("Adwo", "The interval that this request from the last one is shorter than 2 seconds.In other word, ad requesting has been too frequent.");
			if(listener!=null){
				ErrorCode errorCode = new ErrorCode(30, "ERR_UNKNOWN");
				listener.onFailedToReceiveAd(this, errorCode);
			}    		
			return;
		}

    	// All checks passed; the ad is fetched and placed by the background task.
    	new AdLoadTask3(this).execute();
   }
	/**
	 * Sets frequency of ad requests to display in the ad view.
	 * 
	 * @param pause	{@code false} means to enable auto refresh at the set frequency. {@code true} 
	 * 				means to disable auto refresh.
	 */
	final void setRefreshInterval(boolean pause) {
		// Pausing cancels the pending fetch and the shared AdConstants.handler messages, and
		// clears that handler.
		if(pause){
			mHandler.removeMessages(MSG_FETCH_AD);
			AdConstants.handler.removeMessages(0);
			AdConstants.handler = null;
		}else{
			// Removing first avoids two pending fetches when attach happens more than once.
			mHandler.removeMessages(MSG_FETCH_AD);
	    	requestFreshAd();
			if(!isSingleRequest){
				// requestInterval is in seconds, so 30 schedules the next fetch 30000 ms later.
				mHandler.sendEmptyMessageDelayed(MSG_FETCH_AD, AdConfig.requestInterval*1000);
			}
		}
	}
    
    /**
     * {@inheritDoc}
     */
    public final void setVisibility(int visibility) {
		int oldVisibility = super.getVisibility();
		// Only a real change is handled, and only INVISIBLE removes and destroys the ad; GONE
		// keeps it.
		if (oldVisibility != visibility) {
			synchronized (this) {
				super.setVisibility(visibility);
				if (visibility == View.INVISIBLE) {
					if (adView != null) {
						//Remove ad view.
						removeView(adView);
						adView.destroy();
						adView = null;
						removeAllViews();
					}
				}
			}
		}
	}
    
    /**
     * Sets a listener to receive notifications of ad events.
     * 
     * @param listener	The listener to receive status notifications of ad events.
     */
    public final void setListener(AdListener listener) {
        // Shares the lock on this with setVisibility.
        synchronized (this) {
        	this.listener = listener;
        }
    }
    
    /**
	 * Retrieves a listener of ad events.
	 * 
	 * @return The existing listener of ad events.
	 */
    final AdListener getListener() {
        return listener;
    }

    /**
     * Return boolean to indicate whether there are already ads being filled in the ad view.
     * 
     * @return {@code true} indicates there is at least one ad existing in the ad view.
     */
    public final boolean hasAd() {
    	if (adView != null)
    		return true;
    	else
    		return false;
    }

	/** {@inheritDoc} */
	@Override
	protected final void onAttachedToWindow() {
		// isOnScreen must be set before the refresh starts, because requestFreshAd returns while
		// it is false.
		isOnScreen = true;
    	//Tell ad handler to resume ad rotation.
		setRefreshInterval(false);
		super.onAttachedToWindow();
	}

	/** {@inheritDoc} */
	@Override
	protected final void onDetachedFromWindow() {
		isOnScreen = false;
		// Any exception from stopping the refresh is swallowed so the superclass detach still
		// runs.
		try{
			//Tell ad handler to stop refreshing ads.
			setRefreshInterval(true);
		}catch(Exception e){}
		super.onDetachedFromWindow();
	}
	
	boolean isFirst = true;

	/**
	 * Message id used both to schedule and to cancel the periodic fetch.
	 */
	private static final int MSG_FETCH_AD = 100;

    Handler mHandler = new AdRefreshHandler(this);
}
