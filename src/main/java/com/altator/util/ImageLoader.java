/*
 * DisplayImage answers from the memory cache at once. Otherwise it shows the default icon and
 * queues a request. The worker waits on the queue's monitor and takes requests in order. It looks
 * for each picture in memory, then in the file named by the url's hash, then on the network. It
 * posts the result to the main thread. The queue and its monitor are the only link between callers
 * and the worker.
 */
package com.altator.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.altator.Const;
import com.altator.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Shared picture loader. One worker thread downloads the queued pictures into a file cache and a
 * memory cache, and sets each on its view only while the view's tag still equals the url.
 */
public class ImageLoader {

	/**
	 * Synchronized because the worker puts while the UI thread gets; it grows until
	 * clearMemoryCache empties it.
	 */
	private Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final LinkedList<PhotoToLoad> photosQueue = new LinkedList<PhotoToLoad>();
	private File cacheDir;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Started once in the constructor; a Thread cannot be started twice, so after stopThread this
	 * instance loads nothing more.
	 */
	private Thread photoLoaderThread = new Thread() {
		@Override
		public void run() {
			try {
				while (true) {
					PhotoToLoad photo;
					synchronized (photosQueue) {
						// A loop rather than an if, so a spurious wakeup, or a clearQueue between
						// notify and wake, never reaches removeFirst on an empty list.
						while (photosQueue.isEmpty())
							photosQueue.wait();
						photo = photosQueue.removeFirst();
					}
					// The download runs outside the lock, so DisplayImage can keep queueing while
					// it is in progress.
					showPhoto(photo, getBitmap(photo.url, photo.small));
				}
			} catch (InterruptedException e) {
				// stopThread ends the worker
			}
		}
	};

	private static class PhotoToLoad {
		String url;
		ImageView imageView;
		boolean small;
	}

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), Const.CacheDir);
		cacheDir.mkdirs();
		photoLoaderThread.setDaemon(true);
		photoLoaderThread.start();
	}

	/**
	 * small is true for the list thumbnails, which are scaled down.
	 */
	public void DisplayImage(String url, ImageView imageView, boolean small) {
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// This placeholder stays if the download fails or the view's tag has moved on to another
		// url.
		imageView.setImageResource(R.drawable.default_icon);
		PhotoToLoad photo = new PhotoToLoad();
		photo.url = url;
		photo.imageView = imageView;
		photo.small = small;
		synchronized (photosQueue) {
			photosQueue.add(photo);
			photosQueue.notifyAll();
		}
	}

	private Bitmap getBitmap(String url, boolean small) {
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null)
			return bitmap;
		try {
			// The file name is the url's hashCode as text: a url hashing to -12 is stored as
			// "-12", and urls with equal hashes share the file.
			File file = new File(cacheDir, String.valueOf(url.hashCode()));
			if (!file.exists()) {
				InputStream is = new URL(url).openStream();
				FileOutputStream os = new FileOutputStream(file);
				Utils.CopyStream(is, os);
				os.close();
				is.close();
			}
			bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				if (small)
					bitmap = Utils.resize(bitmap);
				memoryCache.put(url, bitmap);
			}
		} catch (Exception e) {
			// the view keeps the default icon
		}
		return bitmap;
	}

	private void showPhoto(final PhotoToLoad photo, final Bitmap bitmap) {
		if (bitmap == null)
			return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Checked on the main thread because the view may have been given another url
				// while the download ran; a view whose tag was never set never receives the
				// bitmap.
				if (photo.url.equals(photo.imageView.getTag()))
					photo.imageView.setImageBitmap(bitmap);
			}
		});
	}

	public void clearMemoryCache() {
		memoryCache.clear();
	}

	/**
	 * Drops only pending requests; one the worker has already taken still completes and is shown.
	 */
	public void clearQueue() {
		synchronized (photosQueue) {
			photosQueue.clear();
		}
	}

	public void stopThread() {
		// Sets the interrupt flag: a wait in progress throws at once, otherwise the current
		// request finishes and the next wait throws, ending the loop.
		photoLoaderThread.interrupt();
	}

	public void clearFileCache() {
		// listFiles gives null when the directory is missing or cannot be read.
		File[] files = cacheDir.listFiles();
		if (files == null)
			return;
		for (File f : files)
			f.delete();
	}
}
