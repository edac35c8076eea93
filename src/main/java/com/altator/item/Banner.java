/*
 * Fetches one ad for a zone on a background thread, parses its XML into an AdsItem and shows or
 * hides a banner view on the UI thread. The view is inflated hidden. showBanner makes it visible
 * only when the ad has a non-empty image URL, and a click opens the ad's URL with a view intent.
 * The context must be an Activity, since showBanner casts it to post work to the UI thread.
 */
package com.altator.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.altator.R;
import com.altator.SplashScreen;
import com.altator.http.HttpClientGet;
import com.altator.model.AdsHandler;
import com.altator.util.Utils;
import com.altator.util.XMLParser;

import java.io.ByteArrayInputStream;

public class Banner
{
	private Context mContext;
	private HttpClientGet mConn;
	private Thread adsThread;
	/**
	 * Written by the download thread and read on the UI thread and in the click handler; null
	 * means there is no ad.
	 */
	public AdsItem mAdsItem;
	private View mViewBanner;
	private RelativeLayout mLayoutBanner;
	private ImageView mIVLogo;
	
	public Banner(Context contex)
	{
		this.mContext = contex;
		mConn = new HttpClientGet();
		instance();
	}
	
	public void instance()
	{
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mViewBanner = inflater.inflate(R.layout.banner, null);
		mLayoutBanner = (RelativeLayout) mViewBanner.findViewById(R.id.layout_banner);
		mIVLogo = (ImageView) mViewBanner.findViewById(R.id.banner_img);
		mLayoutBanner.setVisibility(View.GONE);
		mLayoutBanner.setOnClickListener(onBannerClick);
	}
	
	public void downloadBanner(String zone)
	{
		final String url = "http://ads-server.example/ads/apimobileapps/mytrans/android/" + zone;
		adsThread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// Cleared first so that a failed connect or parse leaves no stale ad behind.
					mAdsItem = null;
					if (mConn.connect(url, null)) mAdsItem = parseBanner(mConn.getByteData());
					// An aborted download skips showing. Exceptions from connect or parse are
					// swallowed and also skip it.
					if (!isInterrupted()) showBanner();
				}
				catch (Exception e) {}
			}
		};
		adsThread.start();
	}
	
	public void abort()
	{
		// Only sets the interrupt flag. The thread checks that flag before calling showBanner, so
		// a late result is not displayed.
		if (adsThread != null ) adsThread.interrupt();
	}
	
	/**
	 * Returns null for null or empty data. Otherwise it returns the handler's item, whose fields
	 * are "" for any missing tag.
	 */
	public static AdsItem parseBanner(byte[] data) throws Exception
	{
		AdsItem adsData = null;
		if (data != null && data.length > 0)
		{
			AdsHandler handler = new AdsHandler();
			XMLParser xml = new XMLParser();
			xml.setHandler(handler);
			xml.setContent(new ByteArrayInputStream(data));
			xml.parse();
			adsData = handler.getAdsData();
			if (adsData.getAdsText() != null)adsData.setAdsText(Utils.replace(adsData.getAdsText().trim()));
		}
		return adsData;
	}
	
	public View getBanner()
	{
		return mViewBanner;
	}
	
	public void clearAds()
	{
		mAdsItem = null;
		showBanner();
	}
	
	public boolean isEmpty()
	{
		return mAdsItem == null;
	}
	
	public void showBanner()
	{
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				// Ensures the shared image loader exists before it is used below.
				SplashScreen.instanceImageLoader(mContext);
				if (mAdsItem != null)
				{
					if (mAdsItem.getUrlAdsImage() != null && !mAdsItem.getUrlAdsImage().equals(""))
					{
						mIVLogo.setTag(mAdsItem.getUrlAdsImage());
						SplashScreen.imageLoader.DisplayImage(mAdsItem.getUrlAdsImage(), mIVLogo, false);
						mLayoutBanner.setVisibility(View.VISIBLE);
					}
					else mLayoutBanner.setVisibility(View.GONE);
				}
				else mLayoutBanner.setVisibility(View.GONE);
			}
		};

		((Activity) mContext).runOnUiThread(r);
	}
	
	private View.OnClickListener onBannerClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (mAdsItem != null)
			{
				try
				{
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAdsItem.getUrl()));
					mContext.startActivity(myIntent);
				}
				catch (Exception e) {}
			}
		}
	};
}
