/*
 * Application entry point that, on process start, publishes itself as a static singleton. It then
 * sets up logging, configuration, the database, downloads, the user and registration SDKs, push
 * handling and the shared image loader. The instance must be set first, because
 * MemberUtil.getPeerId, reached through initUserSdk, gets its Context from getInstance. It also
 * tracks added activities so destroyActivity can finish them together, and it offers display
 * helpers that load a URL into an ImageView through the configured loader.
 */
package com.cyvolio.xlgameass;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.cyvolio.common.logcollector.Collector;
import com.cyvolio.common.logcollector.upload.UploadLogManager;
import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.common.register.XLRegisterUtil;
import com.cyvolio.member.MemberUtil;
import com.cyvolio.xlgameass.app.AppConfig;
import com.cyvolio.xlgameass.app.ExtraConfig;
import com.cyvolio.xlgameass.core.db.MainDbHelper;
import com.cyvolio.xlgameass.core.download.CoreDownloadHelp;
import com.cyvolio.xlgameass.core.manager.UmengPushManage;
import com.cyvolio.xlgameass.units.DisplayImageOptionsUnits;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.SettingUtil;
import com.cyvolio.xlgameass.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AssApplication extends Application {
	private static final String TAG = "AssApplication";
	public static AssApplication INSTANCE = null;
	private boolean mInitFlag;
	private List<Activity> activitys = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate " + mInitFlag);
		INSTANCE = this;
		if(!mInitFlag) {
			mInitFlag = true;
		}

		initLog();

		ExtraConfig.applicationCreate();
        // The field takes the library's singleton, which initImageLoader configures on the next
        // line; both steps must be done before any display call.
        imageLoader = ImageLoader.getInstance();
        initImageLoader(getApplicationContext());
		SettingUtil.setContext(getApplicationContext());
		ConfigUtil.setVersion(Utils.getVerName(this));

		MainDbHelper.getInstance();

		// core download init
		CoreDownloadHelp.getInstance().init();

		initUserSdk();
		UmengPushManage.getInstance().handleMessageInApplication();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

	    	// Releases the user and registration SDKs that onCreate started.
	    	uninitUserSdk();
	}


	public void addActivity(Activity activity) {
		activitys.add(activity);
	}

	public void destroyActivity() {
		// Finishes each activity registered through addActivity.
		for (Activity activity : activitys) {
			activity.finish();
		}
	}

	public static AssApplication getInstance() {
        return INSTANCE ;
    }

	private void initLog() {
		boolean toConsole = Log.getToConsole();
		boolean toFile = Log.getToFile();

		Log.PEER peer = Log.PEER.PEER_XLLOGCOLLECTOR;

		Log.setPeer(peer);

		// For the log-collector peer, file logs are uploaded at startup and file output is then
		// turned off, so the setDebug call below receives false for file logging.
		switch(peer) {
		case PEER_XLLOGCOLLECTOR:
			if(toFile) {
				Collector.upload(true, new UploadLogManager.UploadLogListener() {
					@Override
					public void onResult(boolean success) {
					}
				});
				toFile = false;
			}
			break;

		default:
			break;
		}

		Log.setDebug(AppConfig.isDebug(), toConsole, toFile);
	}

	private void initUserSdk(){
		// get version code
		String versionCode = "" + MemberUtil.getVerCode(this);

		// get peer id and user id
		String peerId = MemberUtil.getPeerId();
		Log.i(TAG, versionCode + " " + peerId);
		
		// The peer id doubles as the user id handed to the user SDK, so it identifies the device
		// rather than an account.
		String userId = peerId ; 
		Log.i(TAG, userId);

		int prdid = 74 ;
		String prodVersion = "1.0" ;

		// XLUserPlugin init
		XLUserUtil.getInstance().Init(this, prdid, prodVersion, userId);
        XLRegisterUtil.getInstance().init(this, prdid, "shouyouwang");
	}
	
	private void uninitUserSdk(){
		XLUserUtil.getInstance().Uninit();
		XLRegisterUtil.getInstance().uninit();
	}

	ImageLoader imageLoader = null;

    public void initImageLoader(Context context) {
        // Background threads run at NORM_PRIORITY - 2, which is 3. Each URI is kept in memory at
        // one size only, disk cache files are named by the MD5 of the URI, and LIFO order loads
        // the most recently requested image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }


    /**
     * 显示图片
     * @param imgurl 图片url
     * @param imageView 显示的控件
     * @param defaultPicId 默认显示与加载错误显示图片
     */
    public void display(String imgurl, ImageView imageView, int defaultPicId) {
        // Uses the options that the shared DisplayImageOptionsUnits helper builds for that
        // resource id.
        imageLoader.displayImage(imgurl, imageView, DisplayImageOptionsUnits.getIns().displayImageOptions(defaultPicId));
    }

    /**
     * 显示图片
     * @param imgurl 图片url
     * @param imageView 显示的控件
     * @param defaultDraw 默认显示与加载错误显示图片
     */
    public void display(String imgurl, ImageView imageView, Drawable defaultDraw) {
        // Builds new options on each call. The drawable covers empty URLs and failures, images are
        // cached in memory and on disk and stretched to the view's exact size, and they are
        // decoded as RGB_565, which uses 2 bytes per pixel instead of 4.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(defaultDraw)
                .showImageOnFail(defaultDraw)
                            .cacheInMemory()
                            .cacheOnDisc()
                            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build();
        imageLoader.displayImage(imgurl, imageView, options);
    }

}
