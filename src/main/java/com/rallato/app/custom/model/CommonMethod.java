/*
 * Static helpers used across screens: regex checks for phone numbers and mail addresses, bitmap
 * scaling, dp to px conversion, ListView height fitting, image loading, a blocking HTTP image
 * download, clipboard copy and opening a contact card. The only shared state is in showContact,
 * which sets a static field on ContactListFragmentV2IV before starting the detail screen.
 */
package com.rallato.app.custom.model;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallato.app.activity.UserInfoNewActivity_;
import com.rallato.app.fragment.ContactListFragmentV2IV;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

/**
 * 常用方法
 */
public class CommonMethod {

	public static boolean regexMatches(String str, String regex) {
		// matches() needs the whole string to fit the pattern, and a null on either side gives
		// false. The pattern is compiled again on every call.
		return str != null && regex != null && Pattern.compile(regex).matcher(str).matches();
	}

	/** 手机号码 */
	public static boolean checkPhone(String phone) {
		// Eleven digits: a 1, then a digit from 3 to 9, then nine more digits.
		return regexMatches(phone, "^1[3-9]\\d{9}$");
	}

	/** 邮箱地址 */
	public static boolean checkMail(String mail) {
		return regexMatches(mail, "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	}

	public static Bitmap zoom(Bitmap bitmap, float scaleX, float scaleY) {
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);
		// A 200x100 bitmap scaled 0.5 and 0.5 gives 100x50. The filter flag smooths the result.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 铺满宽度所需的缩放比例 */
	public static float getRatioByFullWidth(Bitmap bitmap, int fullWidth) {
		// A 540 px bitmap with a 1080 px target gives 2.0. Passing that to zoom for both axes
		// keeps the aspect ratio.
		return (float) fullWidth / bitmap.getWidth();
	}

	public static int dp2px(Context context, float dp) {
		// The +0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 按全部子项高度设置ListView高度（ScrollView中使用） */
	public static void getTotalHeightofListView(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with no recycled view and measured with no limit, so each
			// row is as tall as its content.
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: 3 rows of 50 px with a 2 px divider give 154. An empty
		// adapter gives 0. This must be called again after the data changes.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	public static void showBitmap(Context context, String url, ImageView imageView, int defRes) {
		// defRes is shown while loading, for an empty URI and on failure. Images are cached in
		// memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defRes).showImageForEmptyUri(defRes).showImageOnFail(defRes)
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/** 同步下载图片，失败返回null */
	public static Bitmap getBitmapFromUrl(Context context, String url) {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			// Blocks the caller. On the main thread, Android's network-on-main-thread exception is
			// caught below and gives null.
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Waits up to 10 s to connect and 20 s for each read.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			is = conn.getInputStream();
			// decodeStream gives null for data it cannot decode, so null can also mean a body that
			// is not an image.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignored) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 复制到剪贴板 */
	public static void copy(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	/** 显示联系人名片 */
	public static void showContact(Context context, Member member) {
		// The member is stored in a static field as well as passed as an extra.
		ContactListFragmentV2IV.currentDetailMember = member;
		UserInfoNewActivity_.intent(context).member(member).start();
	}
}
