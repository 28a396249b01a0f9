/*
 * Wraps ContactSelectActivityV2 so its inflater, adapter, launch extras, views and click handlers
 * are supplied before its own hooks run. init_ fills the inflater, reads localUserName,
 * lockMembers and isPickMode, fetches the ContactSelectAdapter_ instance and then calls
 * afterInject. After the base onCreate the layout is set, and setContentView fires onViewChanged,
 * which binds views, attaches listeners and finally calls afterViews. The nested IntentBuilder_
 * writes the same three extras that injectExtras_ reads.
 */
package com.rallato.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.rallato.app.R;
import com.rallato.app.adapter.ContactSelectAdapter_;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.io.Serializable;
import java.util.List;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactSelectActivityV2_
    extends ContactSelectActivityV2
    implements HasViews, OnViewChangedListener
{

    public final static String LOCAL_USER_NAME_EXTRA = "localUserName";
    public final static String LOCK_MEMBERS_EXTRA = "lockMembers";
    public final static String IS_PICK_MODE_EXTRA = "isPickMode";
    /**
     * This notifier belongs to this activity alone. Every setContentView overload fires it, so
     * each content change rebinds the view fields and listeners.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_contact_select_v2);
    }

    private void init_(Bundle savedInstanceState) {
        // init_ runs before super.onCreate, so the inflater, extras and adapter are set before the
        // base onCreate starts. afterInject comes last in this method, so it can rely on all
        // three.
        mLayoutInflater = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        mContactSelectAdapter = ContactSelectAdapter_.getInstance_(this);
        afterInject();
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

    public static ContactSelectActivityV2_.IntentBuilder_ intent(Context context) {
        return new ContactSelectActivityV2_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is cast to the widget type the base class expects. If a view with one of
        // these ids has another type, the cast throws ClassCastException; if the id is missing
        // from the layout, the field stays null.
        edtSearch = ((EditText) hasViews.findViewById(R.id.edtSearch));
        lltSearch = ((LinearLayout) hasViews.findViewById(R.id.lltSearch));
        txtByDepartment = ((TextView) hasViews.findViewById(R.id.txtByDepartment));
        txtByName = ((TextView) hasViews.findViewById(R.id.txtByName));
        mHorizontalListView = ((HorizontalListView) hasViews.findViewById(R.id.listContactSelect));
        rltSearch = ((RelativeLayout) hasViews.findViewById(R.id.layout_top));
        {
            View view = hasViews.findViewById(R.id.txtByName);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ContactSelectActivityV2_.this.onTxtByNameClicked(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.txtByDepartment);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ContactSelectActivityV2_.this.onTxtByDepartment(view);
                    }

                }
                );
            }
        }
        {
            // Item clicks come from whichever AdapterView carries android.R.id.list. The clicked
            // item is cast to Member, so that list's adapter must return Member objects. If the
            // layout has no such view, no item listener is attached.
            AdapterView<?> view = ((AdapterView<?> ) hasViews.findViewById(android.R.id.list));
            if (view!= null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ContactSelectActivityV2_.this.onItemClickListener(((Member) parent.getAdapter().getItem(position)));
                    }

                }
                );
            }
        }
        // afterViews is called only after every field and listener above has been set, so it can
        // use all of them.
        afterViews();
    }

    /**
     * lockMembers is read back with an unchecked cast. A stored value that is not a List throws
     * ClassCastException here, while wrong element types show up only when an element is used.
     */
    @SuppressWarnings("unchecked")
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(LOCAL_USER_NAME_EXTRA)) {
                localUserName = extras_.getString(LOCAL_USER_NAME_EXTRA);
            }
            if (extras_.containsKey(LOCK_MEMBERS_EXTRA)) {
                lockMembers = ((List<Member>) extras_.getSerializable(LOCK_MEMBERS_EXTRA));
            }
            if (extras_.containsKey(IS_PICK_MODE_EXTRA)) {
                isPickMode = extras_.getBoolean(IS_PICK_MODE_EXTRA);
            }
        }
    }

    /**
     * A replacement Intent re-runs the extra copy, so only the keys it carries change the three
     * fields.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, ContactSelectActivityV2_.class);
        }

        public Intent get() {
            return intent_;
        }

        public ContactSelectActivityV2_.IntentBuilder_ flags(int flags) {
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

        public ContactSelectActivityV2_.IntentBuilder_ localUserName(String localUserName) {
            intent_.putExtra(LOCAL_USER_NAME_EXTRA, localUserName);
            return this;
        }

        /**
         * lockMembers is cast to Serializable, so the list passed must be a serializable
         * implementation such as ArrayList. A null list stores a null extra, which injectExtras_
         * then copies into lockMembers.
         */
        public ContactSelectActivityV2_.IntentBuilder_ lockMembers(List<Member> lockMembers) {
            intent_.putExtra(LOCK_MEMBERS_EXTRA, ((Serializable) lockMembers));
            return this;
        }

        public ContactSelectActivityV2_.IntentBuilder_ isPickMode(boolean isPickMode) {
            intent_.putExtra(IS_PICK_MODE_EXTRA, isPickMode);
            return this;
        }
    }

}
