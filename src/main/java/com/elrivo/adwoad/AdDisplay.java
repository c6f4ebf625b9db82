/*
 * Full-screen ad view: a RelativeLayout that picks an ad and then shows it in an AdWebView over
 * the host Activity. The four-argument constructor fills the shared AdConstants state (publisher
 * id, testing flag, key, config, screen size in portrait order). It must run before the other
 * methods, because they depend on that state and on displayMetrics. prepareAd either picks a
 * cached entry ad from external storage or starts AdLoadTask2. displayAd then builds the web view
 * for currentAd and passes this view to AdFileUtils.showAdDisplay. saveEntryAds and
 * checkAdResources map zip ads onto local folders, and isWithin keeps those folders inside their
 * base directory.
 */
package com.elrivo.adwoad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AdDisplay extends RelativeLayout{
	/**
	 * Used both as a plain Context and, in displayAd and showOnActivity, cast to Activity. The ad
	 * can only be shown when this is an Activity that is not finishing.
	 */
	Context context;

	FullScreenAdListener adListener;

	//Variables used to compute device's resolution.
	DisplayMetrics displayMetrics = null;

	/**
	 * Current ad object.
	 */
	AdInfo currentAd;

	/**
	 * This property is used for setting ad type when requesting ad. The desired type 
	 * should be one of {@link #ADWO_FS_TYPE_ALL ADWO_FS_TYPE_ALL}, {@link #ADWO_FS_TYPE_APP_FUN ADWO_FS_TYPE_APP_FUN} and  
	 * {@link #ADWO_FS_TYPE_NO_APP_FUN ADWO_FS_TYPE_NO_APP_FUN}.
	 */
	protected static byte desiredAdType = 0;
	/**
	 * Ad Type: all types of ad will be supported.
	 */
	public static final byte ADWO_FS_TYPE_ALL = 0;
	/**
	 * Ad Type: the ad requested is a type of app recommendation.
	 */
	public static final byte ADWO_FS_TYPE_APP_FUN = 1;
	/**
	 * Ad Type: the ad requested is a type of non-app recommendation.
	 */
	public static final byte ADWO_FS_TYPE_NO_APP_FUN = 2;	
	/**
	 * This property is used for setting ad form when requesting ad. The form should be one of 
	 * {@link #ADWO_FS_INTERCEPT ADWO_FS_INTERCEPT}, {@link #ADWO_FS_ENTRY ADWO_FS_ENTRY} and {@link #ADWO_FS_TRANSPOSITION ADWO_FS_TRANSPOSITION}.
	 */
	protected static byte desiredAdForm = 0; 
	/**
	 * Ad Form: Interstitial Ad.
	 */
	public static final byte ADWO_FS_INTERCEPT = 0;
	/**
	 * Ad Form: Entry Ad; this ad is loaded from the ads cached on the external storage.
	 */
	public static final byte ADWO_FS_ENTRY = 1;
	/**
	 * Ad Form: Transposition Ad.
	 */
	public static final byte ADWO_FS_TRANSPOSITION = 2;
	
	/**
	 * Built from this while the field initialisers run, before either constructor body, so the
	 * handler exists even if setup returns early.
	 */
	Handler mHandler = new AdRotateHandler(this);

	/**
	 * Holds at most one child web view; displayAd removes the old one before adding a new one.
	 */
	AdWebView webView;
	/**
	 * Fills the parent; the CENTER_IN_PARENT rule is added only by the four-argument constructor
	 * after a successful setup.
	 */
	RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	int requestCount = 1;

	//List of entry ads on the device.
	List adList = new ArrayList();

	/**
	 * {@inheritDoc}
	 */
	public AdDisplay(Context context) {
		// Stores only the context. Without the SDK setup, displayMetrics and adListener stay null,
		// so the entry-ad and resource paths that read displayMetrics are not usable from an
		// instance built this way.
		super(context);
		this.context = context;
	}

	/**
	 * Default constructor.
	 * 
	 * @param context	The Context associated with this AdView.
	 * @param publisherId	Your unique publisher identifier which identify you as an ad supplier.
	 * @param testing	{@code true} indicates the ad module works under a debug mode; {@code false} indicates 
	 * 					the ad module works under a normal mode.
	 * @param listener	The listener which receives messages regarding the advertisement.
	 */
	public AdDisplay(Context context, String publisherId, boolean testing, FullScreenAdListener listener) {
		super(context);
		this.context = context;
		// The publisher id is recorded before the readiness check, so it is kept even when the
		// rest of the setup is skipped.
		AdConstants.setPublisherId(publisherId);    

		// An early return here leaves the listener, key, config, screen size and centering rule
		// unset.
		if(!AdFileUtils.isSdkReady(context)) return;
		AdConstants.setFullScreenTesting(testing);
		this.adListener = listener;
		AdConstants.adwoKey = AdwoKey.getInstance(context);
		AdConstants.config = AdConfig.load(context);
		AdConstants.setup(context);


		// Creates the entry-ad cache directory up front, so prepareAd can list it on the first
		// call.
		File file = new File(AdConstants.entryAdDir);
		if(!file.exists()){
			file.mkdirs();
		}

		displayMetrics = context.getResources().getDisplayMetrics();
		// Stores sizes in portrait order: a 1920x1080 landscape display gives screenWidth 1080 and
		// screenHeight 1920.
		if(displayMetrics.widthPixels>displayMetrics.heightPixels){
			AdConstants.screenWidth = displayMetrics.heightPixels;
			AdConstants.screenHeight = displayMetrics.widthPixels;
		}else{
			AdConstants.screenWidth = displayMetrics.widthPixels;
			AdConstants.screenHeight = displayMetrics.heightPixels;
		}
		AdConstants.density = displayMetrics.density;

		adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	}

	/**
	 * Returns the listener that has been registered to receive messages regarding the advertisement as set through {@link #setAdListener(FullScreenAdListener)}.
	 * @return The listener that has been registered through {@link #setAdListener(FullScreenAdListener)}. 
	 */
	public FullScreenAdListener getAdListener() {
		return adListener;
	}

	/**
	 * Allows your code to receive messages regarding the advertisement being received or viewed by implementing the 
	 * FullScreenAdListener.
	 * 
	 * @param listener	The listener which can receive messages regarding the advertisement being received or viewed 
	 * 							implementing the FullScreenAdListener.
	 */
	public void setAdListener(FullScreenAdListener listener) {
		adListener = listener;            
	}

	/**
	 * Sets desired ad type which could be one of {@link #ADWO_FS_TYPE_ALL ADWO_FS_TYPE_ALL}, 
	 * {@link #ADWO_FS_TYPE_APP_FUN ADWO_FS_TYPE_APP_FUN} and {@link #ADWO_FS_TYPE_NO_APP_FUN ADWO_FS_TYPE_NO_APP_FUN}.
	 */
	public void setDesireAdType(byte type){
		AdDisplay.desiredAdType = type;
	}  

	/**
	 * Sets desired ad form which could be one of {@link #ADWO_FS_INTERCEPT ADWO_FS_INTERCEPT}, 
	 * {@link #ADWO_FS_ENTRY ADWO_FS_ENTRY} and {@link #ADWO_FS_TRANSPOSITION ADWO_FS_TRANSPOSITION}.
	 */
	public void setDesireAdForm(byte form){
		AdDisplay.desiredAdForm = form;
	}

	/**
	 * Prepares an ad to be displayed.
	 */
	public void prepareAd(){
		// Rejects calls that come too close to the previous request. It reports error 37 and
		// starts no load.
		if(AdConstants.isFullScreenRequestTooFrequent()){
			Log.e("Adwo", "The interval that this request from the last one is shorter than 20 seconds.In other word, ad requesting has been too frequent.");
			if(adListener != null){
				ErrorCode errorCode = new ErrorCode(37, "OTHER_ERROR_REQUEST_TOO_FREQUENT");
				adListener.onFailedToReceiveAd(errorCode);
			}        	
			return;
		}

		/*
		 * check if the device can connect to the Internet
		 */
		if (AdConstants.checkNetwork) {
			// A network type of 0 means no usable connection; the request stops with error 30.
			int networkType = AdFileUtils.getNetworkType(context);
			if (networkType == 0) {
				Log.e("Adwo", "Network is not available.");
				if(adListener != null){
					ErrorCode errorCode = new ErrorCode(30, "ERR_UNKNOWN_NETWORK");
					adListener.onFailedToReceiveAd(errorCode);
				}        	
				return;
			}
		}

		// Entry form: picks an ad from the folders already cached on external storage instead of
		// waiting for the network.
		if(desiredAdForm == AdDisplay.ADWO_FS_ENTRY){
			if(AdConstants.sdcardState != 0){
				File dir = new File(AdConstants.entryAdDir);
				if(!dir.exists()){
					dir.mkdirs();                	
				}
				File[] files = dir.listFiles();
				if(files!=null&&files.length!=0){                	
					adList = new ArrayList();                	
					for(File statusDir:files){
						File[] adDirs = statusDir.listFiles();
						if(adDirs==null||adDirs.length<=0){
							continue;
						}                		
						// Only the first child of each status folder is used, so each status
						// folder is expected to hold a single named folder.
						String path = adDirs[0].getAbsolutePath();    
						AdInfo ad = AdFileUtils.loadAdObject(path+"/object.temp");
						// An object file that cannot be loaded makes the whole status folder be
						// deleted.
						if(ad==null){
							AdFileUtils.deleteFile(statusDir);
							continue;
						}
						// The ad's landingPage string is parsed as the start of its display window
						// and creativeId as the end.
						SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							Date from = ft.parse(ad.landingPage);
							Date to = ft.parse(ad.creativeId);
							Date now = new Date(System.currentTimeMillis());
							// Ads whose start lies in the future are kept on disk but not offered.
							if(now.after(from)){
								File file = new File(path+"/index.html");
								// An expired ad, or one whose index.html is missing, has its
								// folder deleted.
								if(now.before(to)&&file.exists()){
									// Only ads with renderMode 1 are collected; other ads still
									// inside their window are left on disk.
									if(ad.renderMode==1){
										// Replaces the query string with the current size in dp.
										// With widthPixels 1080, heightPixels 1920 and density 3
										// this gives "?w=360.0&h=640.0&forceconfirm=" followed by
										// retryCount, because int divided by float yields a float.
										String query = "?w="+displayMetrics.widthPixels/displayMetrics.density+"&h="+displayMetrics.heightPixels/displayMetrics.density+"&forceconfirm="+ad.retryCount;
										String originalQuery = ad.adId.substring(ad.adId.indexOf("?"));
										ad.adId = ad.adId.replace(originalQuery, query);
										adList.add(ad); 
									}

								}else{
									AdFileUtils.deleteFile(statusDir);
								}
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					if(adList.size()==0){
						Log.e("Adwo", "There is no suitable ad available on the external storage.");
						if(adListener != null){
							ErrorCode errorCode = new ErrorCode(52, "OTHER_ERROR_NO_ENTRY_AD_ON_SDCARD");
							adListener.onFailedToReceiveAd(errorCode);
						}
					}else{
						// After sorting, the list is walked using each ad's stored priority. An ad
						// with priority 0 is taken at once. Otherwise a lower current value picks
						// the current ad, a higher one picks the next ad, and equal values move
						// on. Example: priorities [2, 2, 1] continue at index 0, then at index 1
						// 2>1 picks the ad at index 2.
						currentAd = null;
						if(adList.size()>=2){
							Collections.sort(adList, new AdPriorityComparator());    
							int length = adList.size();
							for(int i=0;i<length;i++){    
								AdInfo ad = (AdInfo) adList.get(i);
								int currentPriority = AdFileUtils.getAdPriority(context, String.valueOf(ad.adStatus));
								if(currentPriority!=0){
									if(i+1<length){
										AdInfo nextAd = (AdInfo) adList.get(i+1);
										int nextPriority = AdFileUtils.getAdPriority(context, String.valueOf(nextAd.adStatus));
										if(currentPriority<nextPriority){
											currentAd = ad;
											break;
										}else if(currentPriority>nextPriority){
											currentAd = nextAd;
											break;
										}else{
											continue;
										}
									}
								}else{
									currentAd = ad;
									break;
								}
							}    						
						}
						// Falls back to the first sorted ad when there is a single candidate or
						// the walk picked none, for example when every priority is equal and
						// nonzero.
						if(adList.size()<2||currentAd==null){
							currentAd = (AdInfo) adList.get(0);
						}
						// A local entry ad needs no download, so both callbacks fire together.
						if(adListener != null){
							adListener.onReceiveAd();
							adListener.onLoadAdComplete();
						}
					}                    	                    	
				}else{
					if(adListener != null){
						ErrorCode errorCode = new ErrorCode(35, "OTHER_ERROR_NO_ENTRY_AD_ON_SDCARD");
						adListener.onFailedToReceiveAd(errorCode);
					}
				}
			}else{
				Log.e("Adwo", "No external storage found on the device, so could not make an ad request.");
				if(adListener != null){
					ErrorCode errorCode = new ErrorCode(33, "OTHER_ERROR_NO_SDCARD");
					adListener.onFailedToReceiveAd(errorCode);
				}
				return;
			}
			// A background load still starts after the local pick, whether or not a cached ad was
			// found. Only the missing-storage case returns before it.
			loadAdInBackground();
		}else{
			loadAdInBackground();
		}
	}

	/**
	 * This is the entry point to display an ad.
	 */
	public void displayAd() {
		// Entry form shows nothing and reports nothing when prepareAd collected no ads.
		if(desiredAdForm == AdDisplay.ADWO_FS_ENTRY){
			if(adList!=null&&adList.size()>0){
				if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
					Activity activity = (Activity) context;
					if(activity.isFinishing()){
						return;
					}
					activity.runOnUiThread(new ShowAdRunnable(this, activity));
					// Removes the previous web view so the layout holds only the new one.
					if (webView != null){
						this.removeView(webView);
						this.removeAllViews();
					}
					webView = new AdWebView(context, currentAd);
					this.addView(webView, adLayoutParams);
					webView.loadUrl(currentAd.adId);
					AdFileUtils.showAdDisplay(context, this);
				}else{
					Log.e("Adwo", "The context is null or not an instance of Activity.");
				}
			}
		}else{
			// Other forms need currentAd, which the load path sets. Calling before it is set
			// reports error 38.
			if(currentAd == null){
				Log.e("Adwo", "The ad object is null.");
				if(adListener != null){
					ErrorCode errorCode = new ErrorCode(38, "OTHER_ERROR_LOADING_AD_OBJECT");
					adListener.onFailedToReceiveAd(errorCode);
				}
				return;
			}
			if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
				Activity activity = (Activity) context;
				if(activity.isFinishing()){
					return;
				}
				activity.runOnUiThread(new ShowAdRunnable(this, activity));
				if (webView != null){
					this.removeView(webView);
					this.removeAllViews();
				}
				webView = new AdWebView(context, currentAd);
				this.addView(webView, adLayoutParams);
				webView.loadUrl(currentAd.adId);
				AdFileUtils.showAdDisplay(context, this);
			}else{
				// A context that is not a live Activity is reported as error 50 here, while the
				// entry branch only logs it.
				if(adListener != null){
					ErrorCode errorCode = new ErrorCode(50, "The context is null or not an instance of Activity.");
					adListener.onFailedToReceiveAd(errorCode);
				}    		
			}
		}
	}

	final void showOnActivity(Context context){
		// Does nothing when the context is not an Activity; the view itself is attached by
		// ShowAdOnUiTask on the UI thread.
		if (context != null && context instanceof Activity) {
			Activity activity = (Activity) context;
			activity.runOnUiThread(new ShowAdOnUiTask(this, activity));
		}
	}

	/**
	 * Allows you to manually close an interstitial ad.
	 */
	public void dismiss(){
		// Any exception during removal is swallowed, and in that case onAdDismiss is not called.
		try{
			AdFileUtils.removeAdDisplay(getContext(), this);
			if(adListener == null){
				return;
			}
			adListener.onAdDismiss();
		}catch(Exception e){
			//Closing errors are ignored.
		}    	
	}

	private void loadAdInBackground() {
		new AdLoadTask2(this).execute();
	}

	/**
	 * Download ad resources through an asynchronous task.
	 * 
	 * @param adObj	The ad whose resources are downloaded.
	 * @param directory	The directory in which the resources of the ad are stored.
	 * @param key 		The name of the resource package, or the url of the ad page.
	 * @param entryAd	{@code true} for entry ads.
	 */
	final void downloadAdResources(AdInfo adObj, String directory, String key, boolean entryAd){
		// The task gets the ad id, target directory, key and ad object, in that order, as its
		// parameters.
		new AdResourceDownloadTask(this, entryAd, key, directory).execute(new Object[] {
				adObj.adId, 
				directory, 
				key,
				adObj});
	}

	/**
	 * Stores the given entry ads on the external storage, downloading their resources when they are
	 * missing or outdated.
	 */
	final void saveEntryAds(ArrayList list){
		// Each zip ad goes to entryAdDir/<adStatus>/<name>, where name is the zip file name
		// without its extension: ".../abc.zip" gives "abc".
		for(Object item : list){
			AdInfo ad = (AdInfo) item;
			if(ad.adId.endsWith(".zip")){
				int start = ad.adId.lastIndexOf("/");
				int end = ad.adId.lastIndexOf(".zip");
				String name = ad.adId.substring(start+1, end);
				String dirPath = AdConstants.entryAdDir+ad.adStatus+File.separator;
				// Both the status folder and the named folder must resolve inside their parents,
				// so a name or status containing ".." is skipped.
				if(!isWithin(AdConstants.entryAdDir, dirPath)||!isWithin(dirPath, dirPath+name)){
					Log.e("Adwo", "The ad file's url is not valid.");
					continue;
				}
				File dir = new File(dirPath);
				if(new File(dirPath+name).exists()){
					boolean outdated = false;
					if(ad.updateTime!=null){
						SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							// A 10-character updateTime such as "yyyy-MM-dd" is parsed as a date
							// only; longer values use the full date-time pattern.
							if(ad.updateTime.length()==10){
								ft = new SimpleDateFormat("yyyy-MM-dd");
							}
							// The cached copy counts as outdated when the server's update time is
							// later than the folder's last-modified time. It is then deleted and
							// downloaded again.
							if(ft.parse(ad.updateTime).after(new Date(dir.lastModified()))){
								outdated = true;
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					if(outdated){
						AdFileUtils.deleteFile(dir);
						downloadAdResources(ad, dirPath, name, true);
						continue;
					}
					Log.e("Adwo", "rewrite ad object.");
					// A current copy keeps its files, but object.temp is rewritten so that the
					// stored ad points at the local index.html with the present screen size.
					String objectPath = AdConstants.entryAdDir+ad.adStatus+File.separator+name+"/object.temp";
					File objectFile = new File(objectPath);
					if(objectFile.exists()&&objectFile.isFile()){
						objectFile.delete();
					}
					ad.adId = "file://"+AdConstants.entryAdDir+ad.adStatus+File.separator+name+"/index.html?w="+displayMetrics.widthPixels/displayMetrics.density+"&h="+displayMetrics.heightPixels/displayMetrics.density+"&forceconfirm="+ad.retryCount;
					AdFileUtils.saveAdObject(ad, objectPath);
					continue;
				}
				// A missing named folder is always downloaded, in place of any other name the status
				// folder held; the entryAd flag marks this as an entry ad.
				AdFileUtils.deleteFile(dir);
				downloadAdResources(ad, dirPath, name, true);
				continue;
			}
			// Ads whose URL is not a zip are only logged and never stored.
			Log.e("Adwo", "The ad file's url is not valid.");
		}
	}

	/**
	 * Points the current ad to its local page, downloading its resources when they are missing or outdated.
	 */
	final void checkAdResources(){
		// Requires currentAd to be set. Zip ads are mapped to
		// adResourceDir/<adStatus>/<name>/index.html when external storage is present.
		String url = currentAd.adId;
		if(AdConstants.sdcardState!=0&&url.endsWith(".zip")){
			String name = url.substring(url.lastIndexOf("/")+1, url.lastIndexOf(".zip"));
			String resourcePath = AdConstants.adResourceDir+currentAd.adStatus+File.separator+name;
			String statusPath = AdConstants.adResourceDir+currentAd.adStatus+File.separator;
			// A status or name that resolves outside adResourceDir stops the load with error 36.
			if(!isWithin(AdConstants.adResourceDir, statusPath)||!isWithin(statusPath, resourcePath)){
				if(adListener != null){
					ErrorCode errorCode = new ErrorCode(36, "OTHER_ERROR_DOWNLOADING_AD_RESOURCES");
					adListener.onFailedToReceiveAd(errorCode);
				}
				return;
			}
			File dir = new File(resourcePath);
			// Built before the outdated check so the same URL goes to the download task as its key
			// and ends up as the ad's new adId.
			String pageUrl = "file://"+resourcePath+File.separator+"index.html?w="+displayMetrics.widthPixels/displayMetrics.density+"&h="+displayMetrics.heightPixels/displayMetrics.density+"&forceconfirm="+currentAd.retryCount;
			if(dir.exists()){
				boolean outdated = false;
				if(currentAd.updateTime!=null){
					SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						if(currentAd.updateTime.length()==10){
							ft = new SimpleDateFormat("yyyy-MM-dd");
						}
						if(ft.parse(currentAd.updateTime).after(new Date(dir.lastModified()))){
							outdated = true;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				if(outdated){
					AdFileUtils.deleteFile(dir);
					// Outdated resources are deleted and downloaded again; completion is then left
					// to the download task.
					downloadAdResources(currentAd, AdConstants.adResourceDir+currentAd.adStatus+File.separator, pageUrl, false);
				}else{
					currentAd.adId = pageUrl;
					// The folder can exist without index.html. That case reports error 36 and
					// removes the whole status folder, so the next call downloads again.
					if(new File(resourcePath+File.separator+"index.html").exists()){
						if(adListener != null){
							adListener.onLoadAdComplete();
						}
					}else{
						if(adListener != null){
							ErrorCode errorCode = new ErrorCode(36, "OTHER_ERROR_DOWNLOADING_AD_RESOURCES");
							adListener.onFailedToReceiveAd(errorCode);
						}
						AdFileUtils.deleteFile(new File(AdConstants.adResourceDir+currentAd.adStatus+File.separator));
					}
				}
			}else{
				downloadAdResources(currentAd, AdConstants.adResourceDir+currentAd.adStatus+File.separator, pageUrl, false);
			}
			// adId is switched to the local page on every zip path here, including while a
			// download is still running.
			currentAd.adId = pageUrl;
			return;
		}
		// A non-zip ad, or no external storage, keeps its remote URL and completes at once.
		if(adListener != null){
			adListener.onLoadAdComplete();
		}
	}

	/**
	 * True only when path resolves strictly below basePath after canonicalisation. Example: base
	 * "/sd/ads" with "/sd/ads/5/" gives "/sd/ads/5", which starts with "/sd/ads/" and passes,
	 * while "/sd/ads/../x" resolves to "/sd/x" and fails.
	 */
	private static boolean isWithin(String basePath, String path){
		try{
			String base = new File(basePath).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// Adds a trailing separator so a sibling like "/sd/ads2" does not match base
			// "/sd/ads".
			String prefix = base.endsWith(File.separator) ? base : base+File.separator;
			return target.startsWith(prefix) && !target.equals(base);
		}catch(IOException e){
			// A path that cannot be resolved counts as outside.
			return false;
		}
	}
}
