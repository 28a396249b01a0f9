/*
 * Extends UserInfoEditActivity to read a Member from the launch extras, resolve one icon size,
 * bind the lsvSettings list and route item clicks by position to onInfosClick. The notifier order
 * matches the other screens: the extras and the size are set before super.onCreate, and
 * setContentView then binds the list and calls afterViews. The builder stores the Member as a
 * Serializable extra under the same key the reader casts back from.
 */
package com.rallato.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rallato.app.R;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.io.Serializable;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserInfoEditActivity_
    extends UserInfoEditActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * This key is lowercase, while UserInfoNewActivity_ uses "Member", so an intent built by one
     * builder does not fill the other screen's member field.
     */
    public final static String MEMBER_EXTRA = "member";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_user_info_edit);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        // The bigger icon dimension is read into size before super.onCreate and truncated to whole
        // pixels.
        size = resources_.getDimensionPixelOffset(R.dimen.icon_size_bigger);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static UserInfoEditActivity_.IntentBuilder_ intent(Context context) {
        return new UserInfoEditActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        lsvSettings = ((ListView) hasViews.findViewById(R.id.lsvSettings));
        {
            // The same list is looked up again as an AdapterView to attach the click listener. A
            // missing id returns null, which skips the listener and leaves clicks unhandled.
            AdapterView<?> view = ((AdapterView<?> ) hasViews.findViewById(R.id.lsvSettings));
            if (view!= null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only the row position is passed on, and the parent, row view and id are
                        // dropped; for example, tapping the third row calls onInfosClick(2).
                        UserInfoEditActivity_.this.onInfosClick(position);
                    }

                }
                );
            }
        }
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(MEMBER_EXTRA)) {
                // getSerializable returns the stored object typed as Serializable; the cast throws
                // ClassCastException if any other type sits under this key.
                member = ((Member) extras_.getSerializable(MEMBER_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent reloads member; an intent without the key keeps the old member.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, UserInfoEditActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public UserInfoEditActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        public UserInfoEditActivity_.IntentBuilder_ member(Member member) {
            // The cast selects the Serializable overload of putExtra, which matches the
            // getSerializable read in injectExtras_.
            intent_.putExtra(MEMBER_EXTRA, ((Serializable) member));
            return this;
        }
    }

}
