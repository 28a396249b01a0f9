/*
 * Lets the user pick images from the device's media store and returns their paths. start puts the
 * select mode, the limit and the original-image option into extras. onCreate reads them, lists
 * image files newest first, and shows them in a grid of square cells, each a third of mWidth wide.
 * Taps toggle paths in the selected list, which the grid shows by dimming. done wraps the picks in
 * PhotoInfo objects and returns them with the from_local and is_original flags.
 */
package io.jchat.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.rallato.app.R;

import io.jchat.android.model.PhotoInfo;
import io.jchat.android.model.PickerContract;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从相册选图：结果带 from_local、is_original 和选中的图片（PickerContract.getPhotos）
 */
public class PickImageActivity extends BaseActivity {
    private static final String EXTRA_MULTI = "multi_select";
    private static final String EXTRA_MAX = "max_select";
    private static final String EXTRA_ORIGINAL = "support_original";

    /**
     * Paths in the order they were picked; done returns them in this order.
     */
    private final List<String> selected = new ArrayList<String>();
    private boolean multiSelect;
    private int maxSelect;
    private CheckBox ckbOriginal;

    /**
     * 所有调用方都是从本地相册选图（from=1）、不裁剪（crop=false, outPath=null, 输出宽高0），这里只实现这一种
     */
    public static void start(Activity activity, int requestCode, int from, String outPath, boolean multiSelect,
                             int selectMax, boolean supportOriginal, boolean crop, int outputX, int outputY) {
        // Only the mode, the limit and the original flag go into the intent; from, outPath, crop
        // and the output sizes are not read.
        Intent intent = new Intent(activity, PickImageActivity.class);
        intent.putExtra(EXTRA_MULTI, multiSelect);
        intent.putExtra(EXTRA_MAX, selectMax);
        intent.putExtra(EXTRA_ORIGINAL, supportOriginal);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jchat_pick_image);
        initTitle(getString(R.string.jchat_pick_title));
        multiSelect = getIntent().getBooleanExtra(EXTRA_MULTI, false);
        // Clamped to at least 1, so a selectMax of 0 or below still allows one pick.
        maxSelect = Math.max(1, getIntent().getIntExtra(EXTRA_MAX, 1));
        ckbOriginal = (CheckBox) findViewById(R.id.jchat_pick_original);
        // INVISIBLE rather than GONE keeps the checkbox's space, and done reads this visibility,
        // so a hidden checkbox never sets is_original.
        ckbOriginal.setVisibility(getIntent().getBooleanExtra(EXTRA_ORIGINAL, false) ? View.VISIBLE : View.INVISIBLE);

        final int cell = mWidth / 3;
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 0, queryImages()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                view.setLayoutParams(new AbsListView.LayoutParams(cell, cell));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String path = getItem(position);
                // Decodes the file again on every bind, sampled down to about the cell size.
                view.setImageBitmap(decode(path, cell));
                view.setAlpha(selected.contains(path) ? 0.4f : 1f);
                return view;
            }
        };
        GridView grid = (GridView) findViewById(R.id.jchat_pick_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = adapter.getItem(position);
                // Unpicking comes before the limit check, so an image can still be unpicked when
                // the limit is reached.
                if (selected.remove(path)) {
                    adapter.notifyDataSetChanged();
                    return;
                }
                // In single mode a new tap replaces the previous pick. In multi mode with
                // maxSelect 3 and 3 picked, a fourth tap only shows "最多选择3张图片".
                if (!multiSelect) {
                    selected.clear();
                } else if (selected.size() >= maxSelect) {
                    showToast("最多选择" + maxSelect + "张图片");
                    return;
                }
                selected.add(path);
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.jchat_pick_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    private List<String> queryImages() {
        List<String> paths = new ArrayList<String>();
        // Sorted by DATE_ADDED descending, so the newest images come first; a null cursor gives an
        // empty list.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Skips rows whose path is null, no longer exists, or is not a regular file.
                if (path != null && new File(path).isFile()) {
                    paths.add(path);
                }
            }
            cursor.close();
        }
        return paths;
    }

    private static android.graphics.Bitmap decode(String path, int size) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // This first pass reads only the dimensions into outWidth and outHeight.
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Doubles the sample while both sides stay at least size after halving. For 4000x3000 and
        // size 360, the sample goes 2, 4, 8 and stops at 8, because 250 is below 360, so the
        // bitmap decodes at 500x375.
        while (opts.outWidth / (sample * 2) >= size && opts.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    private void done() {
        // With nothing picked, the screen stays open and only shows a toast.
        if (selected.isEmpty()) {
            showToast("请选择图片");
            return;
        }
        ArrayList<PhotoInfo> photos = new ArrayList<PhotoInfo>();
        for (String path : selected) {
            photos.add(new PhotoInfo(path));
        }
        Intent data = new Intent();
        data.putExtra("from_local", true);
        // True only when the checkbox was shown and checked.
        data.putExtra("is_original", ckbOriginal.getVisibility() == View.VISIBLE && ckbOriginal.isChecked());
        PickerContract.putPhotos(data, photos);
        setResult(RESULT_OK, data);
        finish();
    }
}
