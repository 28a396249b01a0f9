/*
 * Shows the local member's nickname and a QR code of their vCard. afterViews reads the member,
 * builds the vCard text with toVCard and renders it with createQRCode at two thirds of the screen
 * width. Any exception while encoding or drawing shows a toast instead of the image.
 */
package com.rallato.app.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 我的二维码：当前用户的名片（vCard）生成的二维码
 */
@EActivity(R.layout.activity_me_bar_code)
public class MeBarCodeActivity extends BaseActivity {

	@ViewById
	ImageView imgBarCode;

	@ViewById
	TextView txtName;

	@AfterViews
	void afterViews() {
		initTitle("我的二维码");
		Member member = MyApplication.getInstance().getLocalMember();
		txtName.setText(member.NickName);
		// Multiplying before dividing keeps precision: on a 1000 px screen, 1000 * 2 / 3 = 666 px
		// square.
		int size = getScreenWidth() * 2 / 3;
		try {
			imgBarCode.setImageBitmap(createQRCode(toVCard(member), size));
		} catch (Exception e) {
			e.printStackTrace();
			showToast("生成二维码失败");
		}
	}

	static String toVCard(Member member) {
		StringBuilder sb = new StringBuilder("BEGIN:VCARD\nVERSION:3.0\n");
		// nil turns null fields into empty values, so "FN:" is written rather than "FN:null".
		sb.append("FN:").append(nil(member.NickName)).append('\n');
		sb.append("TEL:").append(nil(member.Mobile)).append('\n');
		sb.append("EMAIL:").append(nil(member.Email)).append('\n');
		sb.append("ORG:").append(nil(member.OrgName)).append('\n');
		return sb.append("END:VCARD").toString();
	}

	private static String nil(String s) {
		return s == null ? "" : s;
	}

	static Bitmap createQRCode(String content, int size) throws Exception {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// UTF-8 lets non-ASCII nicknames, such as Chinese ones, encode correctly. MARGIN 1 keeps a
		// one-module quiet zone.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
		int[] pixels = new int[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// The index is row-major: with size 720, pixel (3, 2) lands at 2 * 720 + 3 = 1443.
				pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		// A stride of size means the rows sit back to back with no padding.
		bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
		return bitmap;
	}
}
