/*
 * Concrete subclass of ImagePickerActivity that the intent builders target. It binds grdImages,
 * sends grid item clicks to onGrdImagesItemClick and then calls afterViews. onCreate installs this
 * activity's OnViewChangedNotifier while the superclass runs, then restores the previous one and
 * sets the layout; the setContentView overrides fire onViewChanged. IntentBuilder_ creates an
 * Intent for this class from a Context or a support Fragment and starts it, with or without a
 * request code.
 */
package com.rallato.app.custom.imgpick.imageloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;

import com.rallato.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImagePickerActivity_
    extends ImagePickerActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current, so the registration in init_ attaches to it. The
        // previous notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers notifyViewChanged, which binds the views and runs
        // afterViews. So afterViews runs only after super.onCreate.
        setContentView(R.layout.activity_image_picker);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so each new layout rebinds the views and runs
        // afterViews again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * HasViews wants a plain View lookup; Activity's own is generic since API 26.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public static ImagePickerActivity_.IntentBuilder_ intent(Context context) {
        return new ImagePickerActivity_.IntentBuilder_(context);
    }

    public static ImagePickerActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ImagePickerActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null if the layout has no grdImages. afterViews then has no grid to give the adapter.
        grdImages = ((GridView) hasViews.findViewById(R.id.grdImages));
        {
            AdapterView<?> view = ((AdapterView<?> ) hasViews.findViewById(R.id.grdImages));
            if (view!= null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only the position is passed on. The clicked view and id are dropped.
                        ImagePickerActivity_.this.onGrdImagesItemClick(position);
                    }

                }
                );
            }
        }
        // Called last, so grdImages and the click listener exist before afterViews uses them.
        afterViews();
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, ImagePickerActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            fragmentSupport_ = fragment;
            // The Context comes from the fragment's activity, which is null while the fragment is
            // not attached.
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, ImagePickerActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public ImagePickerActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        /**
         * Starts without asking for a result, so nothing delivers photoPaths back.
         */
        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * The fragment is used first, so the result reaches that fragment. Next comes an Activity
         * context. A plain Context cannot receive results, so the activity is started normally and
         * the request code is dropped.
         */
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent_, requestCode);
            } else {
                if (context_ instanceof Activity) {
                    ((Activity) context_).startActivityForResult(intent_, requestCode);
                } else {
                    context_.startActivity(intent_);
                }
            }
        }
    }

}
