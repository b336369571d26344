/*
 * Loads, caches and shows images for chat messages and avatars, and copies images to disk. Message
 * images use the IMAGE cache, keyed by message id plus a thumbnail flag. On a miss a full-size
 * view falls back to the cached thumbnail entry and a thumbnail to a placeholder drawable; the
 * image is then downloaded through NetworkManager and ApiClient, decoded, cached and applied, with
 * thumbnails shaped into bubbles. Avatars use the HEAD cache keyed by URL, and the shared
 * loadingKeys set stops a second download of a URL while one is running. Album saves run on
 * background tasks and report by toast.
 */
package com.evdavan.sdk.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evdavan.pay.file.DbPathProvider;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.BitmapCacheItem;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.cache.CacheManager;
import com.evdavan.sdk.manager.AccountStore;
import com.evdavan.sdk.net.NetworkManager.EmptyListener;
import com.evdavan.sdk.net.NetworkManager.NetworkAction;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.util.ByteArrayBuffer;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.ImageUtils;
import com.evdavan.sdk.util.LogUtil;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.StreamUtils;
import com.evdavan.sdk.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;

public class ImageLoader {

	private final static String TAG = ImageLoader.class.getSimpleName();

	private static ImageLoader instance;

	private Context context;

	/**
	 * URLs of avatar downloads in flight. Each is added before a LoadHeadTask starts and removed
	 * in that task's onPostExecute whatever the outcome, so a URL whose download failed is retried
	 * on the next call.
	 */
	private Set<String> loadingKeys = new HashSet<String>(20);

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Each call replaces the stored context with the application context, so the shared loader
	 * keeps no Activity.
	 */
	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	/**
	 * Decodes the file at localPath into the thumbnail slot only when the cache has no stored path
	 * for it. The key is the message id followed by "true", so id 42 gives "42true". Read errors
	 * are logged and swallowed.
	 */
	public final void cacheMessageImage(String localPath, Message message) {
		FileInputStream fileInputStream = null;
		ByteArrayBuffer buffer = null;
		try {
			boolean needDownload = TextUtils.isEmpty(CacheManager.getInstance(context).getCache(CacheManager.CacheType.IMAGE).getPath(
					"image", message.getId() + "" + true));
			if (needDownload && !TextUtils.isEmpty(localPath)) {
				fileInputStream = new FileInputStream(new File(localPath));
				buffer = new ByteArrayBuffer();
				int b;
				while ((b = fileInputStream.read()) != -1) {
					buffer.write(b);
				}
				byte[] data = buffer.toByteArray();
				decodeBitmap(data, message, true);
			}
		} catch (Exception e) {
			LogUtil.error(TAG, e.getMessage());
		} finally {
			try {
				if (buffer != null) {
					buffer.close();
				}
				if (fileInputStream != null) {
					fileInputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies the file at path into a new .jpg named by the current millis under DbPathProvider's
	 * directory and returns its absolute path. It returns null if that target already exists, path
	 * is empty or copying throws. A target created here but left unfilled is deleted in finally.
	 */
	public final String copyImageToAlbum(String path) {
		FileInputStream fileInputStream = null;
		FileOutputStream fos = null;
		String localPath = null;
		File file = null;
		boolean created = false;
		try {
			file = new File(DbPathProvider.getPath(context) + System.currentTimeMillis() + ".jpg");
			if (file.createNewFile()) {
				created = true;
				if (!TextUtils.isEmpty(path)) {
					fileInputStream = new FileInputStream(new File(path));
					fos = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int byteread;
					while ((byteread = fileInputStream.read(buffer)) != -1) {
						fos.write(buffer, 0, byteread);
					}
					fos.flush();
					localPath = file.getAbsolutePath();
				}
			}
		} catch (Exception e) {
			LogUtil.error(TAG, e.getMessage());
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (fileInputStream != null) {
					fileInputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (created && localPath == null) {
				file.delete();
			}
		}
		return localPath;
	}

	/**
	 * Deletes the file at the given path if it exists.
	 */
	public static void deleteFile(String localPath) {
		if (!TextUtils.isEmpty(localPath)) {
			File file = new File(localPath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * Full-size display: passes isThumbnail false, so the bitmap is set as decoded with no bubble,
	 * and it downloads on a cache miss.
	 */
	public final void showMessageImage(ImageView imageView, Message message) {
		loadMessageImage(imageView, message, true, false, false);
	}

	/**
	 * Thumbnail display: isThumbnail is always true, and isIncoming chooses the placeholder and
	 * the bubble side.
	 */
	public final void showMessageImage(ImageView imageView, Message message, boolean allowDownload, boolean isIncoming) {
		loadMessageImage(imageView, message, allowDownload, true, isIncoming);
	}

	private void loadMessageImage(ImageView imageView, Message message, boolean allowDownload, boolean isThumbnail, boolean isIncoming) {
		if (message == null) {
			return;
		}
		// w stays 0 for full-size images and is passed to the cache as both requested dimensions.
		int w = 0; // thumbnails are 120dp square
		if (isThumbnail) {
			w = DensityUtil.dp2px(context, 120);
		}
		BitmapCacheItem mbi = CacheManager.getInstance(context).getCache(CacheManager.CacheType.IMAGE)
				.get("image", message.getId() + "" + isThumbnail, w, w);
		if (mbi != null) {
			applyBitmap(mbi.getBitmap(), isThumbnail, imageView, isIncoming);
		} else {
			// The full-size miss looks up the key built with the negated flag, which is "true",
			// the thumbnail's entry. This lets a cached thumbnail show while the full image
			// downloads.
			if (!isThumbnail) {
				mbi = CacheManager.getInstance(context).getCache(CacheManager.CacheType.IMAGE)
						.load("image", message.getId() + "" + !isThumbnail);
				if (mbi != null) {
					applyBitmap(mbi.getBitmap(), isThumbnail, imageView, isIncoming);
				}
			} else {
				// set default image
				if (isIncoming) {
					imageView.setImageResource(ResourceHelper.getDrawableId(context, "lib_image_message_other_to_me_background"));
				} else {
					imageView.setImageResource(ResourceHelper.getDrawableId(context, "lib_image_message_me_to_other_background"));
				}
			}
			// Downloads even after a fallback or placeholder was shown, so the decoded result
			// replaces it.
			if (allowDownload) {
				downloadMessageImage(imageView, message, isThumbnail, isIncoming);
			}
		}
	}

	/**
	 * onSuccess is reached from ResponseTask.onPostExecute, so decoding and caching here run on
	 * the main thread. The response data is cast to byte[].
	 */
	private void downloadMessageImage(final ImageView imageView,
									 final Message message, final boolean isThumbnail, final boolean isIncoming) {
		NetworkRequest.Builder builder = new NetworkRequest.Builder();
		builder.setExecutor(new NetworkAction() {

			@Override
			public final ApiResult onExecuteEvdavanNetworkInterface() {
				ApiClient apiClient = new ApiClient(context);
				return apiClient.request(CorePlatform.getInstance()
						.getCurrentAccount(context), message, isThumbnail);
			}
		}).setListener(new EmptyListener() {

			@Override
			public final void onSuccess(ApiResult result) {
				super.onSuccess(result);
				final byte[] data = (byte[]) result.getData();
				Bitmap bitmap = decodeBitmap(data, message, isThumbnail);
				if (imageView != null && bitmap != null) {
					applyBitmap(bitmap, isThumbnail, imageView,
							isIncoming);
				}
			}
		});
		NetworkManager.getInstance().execute(context, builder.build(), true);
	}

	/**
	 * Thumbnails go through ImageUtils.toBubble with the incoming flag before display; full images
	 * are set unchanged.
	 */
	private void applyBitmap(Bitmap bitmap, boolean isThumbnail,
							 ImageView imageView, boolean isIncoming) {
		if (isThumbnail) {
			bitmap = ImageUtils.toBubble(context, bitmap, isIncoming);
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Null or empty data returns null and leaves the cache untouched. Otherwise the decoded
	 * result, null if BitmapFactory fails, is stored.
	 */
	private Bitmap decodeBitmap(byte[] data, Message message, boolean isThumbnail) {
		Bitmap bitmap = null;
		if (data != null && data.length != 0) {
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			cacheBitmap(message, isThumbnail, bitmap);
		}
		return bitmap;
	}

	/**
	 * Stamps the item with the current time. The key is the id plus the flag, so id 42 with a full
	 * image gives "42false".
	 */
	private void cacheBitmap(Message message, boolean isThumbnail, Bitmap bitmap) {
		BitmapCacheItem mbi = new BitmapCacheItem();
		mbi.setBitmap(bitmap);
		mbi.setTime(System.currentTimeMillis());
		CacheManager.getInstance(context).getCache(CacheManager.CacheType.IMAGE)
				.put("image", message.getId() + "" + isThumbnail, mbi);
	}

	/**
	 * Decodes localPath scaled to the 120dp thumbnail size and stores the result under the
	 * thumbnail key.
	 */
	public final void cacheThumbnail(Message message, String localPath) {
		int w = DensityUtil.dp2px(context, 120);
		Bitmap bitmap = ImageUtils.decodeFile(localPath, w, w);
		cacheBitmap(message, true, bitmap);
	}

	public final void showHead(ImageView imageView, String head) {
		showHead(imageView, head, true);
	}

	/**
	 * A cache hit shows the avatar rounded by ImageUtils.toRound. A miss clears the view and, when
	 * autoDownload is set and this URL is not already loading, starts a task bound to this view.
	 * An empty head clears the view.
	 */
	public final void showHead(ImageView imageView, String head, boolean autoDownload) {
		if (!TextUtils.isEmpty(head) && imageView != null) {
			BitmapCacheItem mbi = CacheManager.getInstance(context).getCache(CacheManager.CacheType.HEAD)
					.load("head", head);
			if (mbi != null) {
				Bitmap bitmap = ImageUtils.toRound(context, mbi.getBitmap());
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageBitmap(null);
				if (autoDownload && !loadingKeys.contains(head)) {
					loadingKeys.add(head);
					new LoadHeadTask(imageView, head).executeOnPool();
				}
			}
		} else if (imageView != null) {
			imageView.setImageBitmap(null);
		}
	}

	/**
	 * Unlike showHead, this never clears the view. It starts a view-less task whose success calls
	 * AccountStore.notifyAccountChanged for the current account instead of setting a bitmap.
	 */
	public final void loadHead(ImageView imageView, String head) {
		if (!TextUtils.isEmpty(head) && imageView != null) {
			BitmapCacheItem mbi = CacheManager.getInstance(context).getCache(CacheManager.CacheType.HEAD)
					.load("head", head);
			if (mbi != null) {
				imageView.setImageBitmap(ImageUtils.toRound(context, mbi.getBitmap()));
			} else if (!loadingKeys.contains(head)) {
				loadingKeys.add(head);
				new LoadHeadTask(head).executeOnPool();
			}
		}
	}

	/**
	 * Entries older than seven days count as misses: 7 * 24 * 3600 * 1000 = 604,800,000 ms. A
	 * refetch notifies the adapter rather than setting this view, so the adapter rebinds its rows.
	 */
	public final void showHeadInAdapter(final ImageView imageView, final String head, final BaseAdapter adapter) {
		if (!TextUtils.isEmpty(head) && imageView != null) {
			BitmapCacheItem mbi = CacheManager.getInstance(context).getCache(CacheManager.CacheType.HEAD)
					.load("head", head);
			long currentTime = System.currentTimeMillis();
			if (mbi == null || currentTime - mbi.getTime() > 7 * 24 * 3600 * 1000L) { // 7 days for update head.
				imageView.setImageBitmap(null);
				if (!loadingKeys.contains(head)) {
					loadingKeys.add(head);
					new LoadHeadTask(imageView, head, adapter).executeOnPool();
				}
			} else {
				Bitmap bitmap = ImageUtils.toRound(context, mbi.getBitmap());
				imageView.setImageBitmap(bitmap);
			}
		} else if (imageView != null) {
			imageView.setImageBitmap(null);
		}
	}

	/**
	 * Copies the cached full-size file (id plus "false") to path followed by the current millis
	 * and ".jpg" on a background task. Because path is a plain prefix, it needs a trailing
	 * separator. Nothing happens when either path is empty.
	 */
	public final void saveImageToAlbum(Message message, String path) {
		String localPath = CacheManager.getInstance(context).getCache(CacheManager.CacheType.IMAGE).getPath(
				"image", message.getId() + "" + false);
		if (!TextUtils.isEmpty(localPath) && !TextUtils.isEmpty(path)) {
			new AsyncTask() {

				@Override
				protected final Object doInBackground(Object[] objs) {
					Integer res = 0; //未保存成功
					InputStream iS = null;
					OutputStream oS = null;
					try {
						File src = new File(localPath);
						File tar = new File(path
								+ System.currentTimeMillis() + ".jpg");
						iS = new FileInputStream(src);
						if (!tar.exists()) {
							tar.createNewFile();
						}
						oS = new FileOutputStream(tar);
						StreamUtils.copy(iS, oS);
						res = 1; //保存成功
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							if (oS != null) {
								oS.close();
							}
							if (iS != null) {
								iS.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					return res;
				}

				@Override
				protected final void onPostExecute(Object obj) {
					Integer res = (Integer) obj;
					super.onPostExecute(res);
					// Result 1 toasts the saved-to string followed by path. Result 0, which also
					// covers any IOException during the copy, toasts the failure string.
					switch (res) {
						case 0:
							ToastUtil.show(context, ResourceHelper
									.getString(context, "lib_forum_save_pic_failed"));
							break;
						case 1:
							ToastUtil.show(context,
									ResourceHelper.getString(context, "lib_forum_save_pic_to")
											+ path);
							break;
						default:
							break;
					}
				}
			}.execute();
		}
	}

	/**
	 * Returns without any toast when url or path is empty or the device is offline.
	 */
	public final void downloadImage(String url, String path) {
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)) {
			if (NetworkUtil.getInstance(context).isConnected()) { // 无网络时不保存
				new SaveImageTask(url, path).execute();
			}
		}
	}

	/**
	 * The constructor used chooses the action after download: notify an adapter, notify the
	 * account store (isSelf), or set a single view.
	 */
	private final class LoadHeadTask extends AsyncTask {

		private String url;

		private ImageView imageView;

		private BaseAdapter adapter;

		private boolean isSelf;

		public LoadHeadTask(ImageView imageView, String head, BaseAdapter adapter) {
			this.imageView = imageView;
			this.url = head;
			this.adapter = adapter;
		}

		public LoadHeadTask(ImageView imageView, String head) {
			this.imageView = imageView;
			this.url = head;
		}

		public LoadHeadTask(String head) {
			this.isSelf = true;
			this.url = head;
		}

		/**
		 * On API 11 and later this runs on THREAD_POOL_EXECUTOR so avatar downloads proceed in
		 * parallel; older platforms use execute().
		 */
		public final void executeOnPool() {
			if (Build.VERSION.SDK_INT >= 11) {
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				execute();
			}
		}

		/**
		 * A null or empty download skips the cache and returns null. Otherwise the decoded bitmap
		 * is stored with the current time under the URL.
		 */
		@Override
		protected final Object doInBackground(Object[] objects) {
			ApiClient apiClient = new ApiClient(
					context);
			byte[] data = apiClient.download(url);
			Bitmap bitmap = null;
			if (data != null && data.length != 0) {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				BitmapCacheItem mbi = new BitmapCacheItem();
				mbi.setBitmap(bitmap);
				mbi.setTime(System.currentTimeMillis());
				CacheManager.getInstance(context).getCache(CacheManager.CacheType.HEAD)
						.put("head", url, mbi);
			}
			return bitmap;
		}

		/**
		 * On success the adapter takes precedence over isSelf, and isSelf over the bound view.
		 */
		@Override
		protected final void onPostExecute(Object obj) {
			Bitmap bitmap = (Bitmap) obj;
			super.onPostExecute(bitmap);
			loadingKeys.remove(url);
			if (bitmap != null) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else if (isSelf) { // 头像缓存成功后，通知账号账号已经改变
					AccountStore.getInstance().notifyAccountChanged(CorePlatform.getInstance()
							.getCurrentAccount(context));
				} else { // showHead
					if (imageView != null) {
						Bitmap multi = ImageUtils.toRound(context, bitmap);
						imageView.setImageBitmap(multi);
					}
				}
			}
		}
	}

	/**
	 * Downloads url, decodes it only to confirm it is an image, then writes it with
	 * ImageUtils.saveBitmap. It returns 1 or 0 for the toast in onPostExecute.
	 */
	private final class SaveImageTask extends AsyncTask {

		private String url;
		private String path;

		public SaveImageTask(String url, String path) {
			this.url = url;
			this.path = path;
		}

		@Override
		protected final Object doInBackground(Object[] objects) {
			return decodeAndSave();
		}

		@Override
		protected final void onPostExecute(Object obj) {
			Integer res = (Integer) obj;
			super.onPostExecute(res);

			switch (res) {
				case 0:
					ToastUtil.show(
							context,
							ResourceHelper.getString(context, "lib_forum_save_pic_failed"));
					break;
				case 1:
					ToastUtil.show(context, ResourceHelper.getString(context, "lib_forum_save_pic_to") + path);
					break;
				default:
					break;
			}
		}

		/**
		 * Returns 0 when the download produced no bytes or the bytes do not decode as an image.
		 */
		private Integer decodeAndSave() {
			ApiClient apiClient = new ApiClient(context);
			byte[] data = apiClient.download(url);
			if (data != null && data.length != 0) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap == null) {
					return 0;
				}
				// Creates the directory before writing. The file name is path followed by the
				// current millis, so path needs a trailing separator.
				DbPathProvider.ensureDir(path);
				String localPath = path + System.currentTimeMillis() + ".jpg";
				ImageUtils.saveBitmap(bitmap, localPath);
				return 1;
			} else {
				return 0;
			}
		}
	}

	public static interface ResultCallback {
		public void onResult(int statusCode);
	}
}
