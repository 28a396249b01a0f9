/*
 * Adds setup to ChatListFragmentV3. onCreate registers for view callbacks under this fragment's
 * own notifier. onCreateView inflates fragment_chat_list_v3 when the parent returns no view. After
 * onViewCreated, onViewChanged binds each of the four tabs' layout, text, image, badge and
 * indicator and gives each tab its own click handler. showBadge is posted to the main thread so it
 * can be called from any thread.
 */
package com.rallato.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.rallato.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Messages tab: inflates fragment_chat_list_v3, binds the four tabs with their click handlers,
 * then afterViews. showBadge is posted to the main thread.
 */
public final class ChatListFragmentV3_
    extends ChatListFragmentV3
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper when the fragment is built, so anything posted here runs on the UI
     * thread whatever thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier only around init_ and the parent's onCreate, then
        // restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null until onCreateView has stored the content view.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout only when the parent returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_chat_list_v3, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        // Only the registration is needed; this fragment reads no arguments and injects no
        // preferences.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view exists by now, so the lookups in onViewChanged can succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null, since findViewById returns null and
        // casting null does not throw.
        lltMain = ((LinearLayout) hasViews.findViewById(R.id.lltChatFragmentMain));
        tab0 = ((RelativeLayout) hasViews.findViewById(R.id.rltTab0));
        tab1 = ((RelativeLayout) hasViews.findViewById(R.id.rltTab1));
        tab2 = ((RelativeLayout) hasViews.findViewById(R.id.rltTab2));
        tab3 = ((RelativeLayout) hasViews.findViewById(R.id.rltTab3));
        txt0 = ((TextView) hasViews.findViewById(R.id.txtTab0));
        txt1 = ((TextView) hasViews.findViewById(R.id.txtTab1));
        txt2 = ((TextView) hasViews.findViewById(R.id.txtTab2));
        txt3 = ((TextView) hasViews.findViewById(R.id.txtTab3));
        img0 = ((ImageView) hasViews.findViewById(R.id.imgTab0));
        img1 = ((ImageView) hasViews.findViewById(R.id.imgTab1));
        img2 = ((ImageView) hasViews.findViewById(R.id.imgTab2));
        img3 = ((ImageView) hasViews.findViewById(R.id.imgTab3));
        // Badges are views declared in the layout and found by id like the other fields.
        badge0 = ((BadgeView) hasViews.findViewById(R.id.badgeTab0));
        badge1 = ((BadgeView) hasViews.findViewById(R.id.badgeTab1));
        badge2 = ((BadgeView) hasViews.findViewById(R.id.badgeTab2));
        badge3 = ((BadgeView) hasViews.findViewById(R.id.badgeTab3));
        // Indicators are kept as plain View because only View methods are needed on them.
        indicator0 = hasViews.findViewById(R.id.indicatorTab0);
        indicator1 = hasViews.findViewById(R.id.indicatorTab1);
        indicator2 = hasViews.findViewById(R.id.indicatorTab2);
        indicator3 = hasViews.findViewById(R.id.indicatorTab3);
        // Each tab has its own handler: tab 0 goes to onTabDynamicClicked, 1 to
        // onTabRemindClicked, 2 to onTabSystemClicked and 3 to onTabChatClicked; each receives the
        // clicked view.
        View view = hasViews.findViewById(R.id.rltTab0);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChatListFragmentV3_.this.onTabDynamicClicked(view);
                }

            }
            );
        }
        // The same local is reused for each tab, and each lookup is checked on its own, so a
        // missing tab skips only its own listener.
        view = hasViews.findViewById(R.id.rltTab1);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChatListFragmentV3_.this.onTabRemindClicked(view);
                }

            }
            );
        }
        view = hasViews.findViewById(R.id.rltTab2);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChatListFragmentV3_.this.onTabSystemClicked(view);
                }

            }
            );
        }
        view = hasViews.findViewById(R.id.rltTab3);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChatListFragmentV3_.this.onTabChatClicked(view);
                }

            }
            );
        }
        // Runs after every field and listener is set, so the parent can work on them directly.
        afterViews();
    }

    @Override
    public void showBadge() {
        // The post defers the work even when called on the main thread, so the parent's showBadge
        // runs on a later pass of the message loop.
        handler_ .post(new Runnable() {


            @Override
            public void run() {
                // Qualified super reaches the parent's method from inside the Runnable; a plain
                // showBadge() call here would post again without end.
                ChatListFragmentV3_.super.showBadge();
            }

        }
        );
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public ChatListFragmentV3 build() {
            ChatListFragmentV3_ fragment_ = new ChatListFragmentV3_();
            // Sets the empty arguments bundle so getArguments is non-null on fragments made this
            // way.
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
