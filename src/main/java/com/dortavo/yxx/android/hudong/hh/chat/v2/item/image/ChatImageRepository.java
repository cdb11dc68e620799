package com.dortavo.yxx.android.hudong.hh.chat.v2.item.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.dortavo.yxx.android.db.DBHelperChat;

/**
 * The chat's pictures on this device: thumbnails of the picture files, decoded at list size and kept in
 * a memory cache shared by all chat lists.
 */
public class ChatImageRepository {

	private static ChatImageRepository sInstance;

	private final Context mContext;
	private final DBHelperChat mChatDBHelper;
	private final LruCache<String, Bitmap> mThumbnails = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private ChatImageRepository(Context context, DBHelperChat chatDBHelper) {
		mContext = context;
		mChatDBHelper = chatDBHelper;
	}

	/** The first call's helper is kept. */
	public static synchronized ChatImageRepository getInstance(Context context, DBHelperChat chatDBHelper) {
		if (sInstance == null) {
			sInstance = new ChatImageRepository(context, chatDBHelper);
		}
		return sInstance;
	}

	/** The thumbnail of a picture file (longest side about maxSide pixels), or null when unreadable. */
	public Bitmap getThumbnail(String path, int maxSide) {
		if (path == null) {
			return null;
		}
		String key = path + "#" + maxSide;
		Bitmap b = mThumbnails.get(key);
		if (b != null) {
			return b;
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		int side = Math.max(o.outWidth, o.outHeight);
		if (side <= 0) {
			return null;
		}
		int sample = 1;
		while (side / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		b = BitmapFactory.decodeFile(path, o);
		if (b != null) {
			mThumbnails.put(key, b);
		}
		return b;
	}
}
