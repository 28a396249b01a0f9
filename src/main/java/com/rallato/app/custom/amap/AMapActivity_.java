/*
 * Extends the map screen with view binding, intent extras and thread routing. In onCreate it
 * registers for view-change callbacks and reads the extras before the base onCreate runs. It then
 * sets the layout, and the setContentView override fires onViewChanged, which looks up the map,
 * address and place-list views and calls afterViews. checkMockLocation is re-posted to the main
 * thread, and getMockLocationAppMap runs on a background executor.
 */
package com.rallato.app.custom.amap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.rallato.app.R;
import com.rallato.app.custom.domain.CallBack;

import java.io.Serializable;
import java.util.HashMap;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AMapActivity_
    extends AMapActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys written by IntentBuilder_ and read back by injectExtras_; if only one side
     * changes a key, the field keeps its default.
     */
    public final static String CALLBACK_EXTRA = "callback";
    public final static String ADDR_EXTRA = "addr";
    public final static String LAT_EXTRA = "lat";
    public final static String LNG_EXTRA = "lng";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so work posted here runs on the UI thread whichever thread posted
     * it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is made current while init_ runs and the previous one is
        // restored afterwards, so the listener registered in init_ goes to this activity's
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Extras are injected before this call, so callback, addr, lat and lng already hold the
        // passed values during the base onCreate.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the base onCreate fires onViewChanged, so view fields are bound
        // and afterViews runs only once the content exists.
        setContentView(R.layout.activity_amap);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so view fields are rebound whenever the content
        // is replaced.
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

    public static AMapActivity_.IntentBuilder_ intent(Context context) {
        return new AMapActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mMapView = ((MapView) hasViews.findViewById(R.id.mMapView));
        lltPio = ((LinearLayout) hasViews.findViewById(R.id.lltPio));
        txtAddress = ((TextView) hasViews.findViewById(R.id.txtAddress));
        lltAddress = ((LinearLayout) hasViews.findViewById(R.id.lltAddress));
        lsvPio = ((ListView) hasViews.findViewById(R.id.lsvPio));
        afterViews();
    }

    private void injectExtras_() {
        // An extra missing from the intent leaves its field untouched; with no extras at all,
        // nothing is set.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(CALLBACK_EXTRA)) {
                callback = ((CallBack) extras_.getSerializable(CALLBACK_EXTRA));
            }
            if (extras_.containsKey(ADDR_EXTRA)) {
                addr = extras_.getString(ADDR_EXTRA);
            }
            if (extras_.containsKey(LAT_EXTRA)) {
                lat = extras_.getDouble(LAT_EXTRA);
            }
            if (extras_.containsKey(LNG_EXTRA)) {
                lng = extras_.getDouble(LNG_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading the extras keeps the fields matching the intent now stored on the activity.
        injectExtras_();
    }

    @Override
    void checkMockLocation(final HashMap<String, String> checkAppMap) {
        // The base method is posted to the main thread and runs later, not before this call
        // returns.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                AMapActivity_.super.checkMockLocation(checkAppMap);
            }

        }
        );
    }

    @Override
    void getMockLocationAppMap() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AMapActivity_.super.getMockLocationAppMap();
                } catch (Throwable e) {
                    // A failure in the background task is passed to the default uncaught-exception
                    // handler instead of being swallowed here.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, AMapActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public AMapActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // Without an Activity context there is nothing to receive a result, so the intent is
            // started plainly and requestCode goes unused.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        public AMapActivity_.IntentBuilder_ callback(CallBack callback) {
            // The callback object must be Serializable, or this cast throws ClassCastException.
            intent_.putExtra(CALLBACK_EXTRA, ((Serializable) callback));
            return this;
        }

        public AMapActivity_.IntentBuilder_ addr(String addr) {
            intent_.putExtra(ADDR_EXTRA, addr);
            return this;
        }

        public AMapActivity_.IntentBuilder_ lat(double lat) {
            intent_.putExtra(LAT_EXTRA, lat);
            return this;
        }

        public AMapActivity_.IntentBuilder_ lng(double lng) {
            intent_.putExtra(LNG_EXTRA, lng);
            return this;
        }
    }

}
