/*
 * Copies the topic argument into the dialog's topic field in onCreate, before super.onCreate and
 * so before onCreateDialog reads it. builder().topic(...) writes the same TOPIC_ARG key that
 * injection reads back.
 */
package com.rallato.app.fragment;

import android.os.Bundle;

/**
 * Group rename dialog: reads the topic argument before onCreate. Create instances with builder().
 */
public final class ReTopicQunDialogFragment_
    extends ReTopicQunDialogFragment
{

    public final static String TOPIC_ARG = "topic";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
    }

    public static ReTopicQunDialogFragment_.FragmentBuilder_ builder() {
        return new ReTopicQunDialogFragment_.FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // If the key is missing, topic stays as it was.
            if (args_.containsKey(TOPIC_ARG)) {
                topic = args_.getString(TOPIC_ARG);
            }
        }
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public ReTopicQunDialogFragment build() {
            ReTopicQunDialogFragment_ fragment_ = new ReTopicQunDialogFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        public ReTopicQunDialogFragment_.FragmentBuilder_ topic(String topic) {
            // Repeated calls overwrite; a null stored here is copied into topic as is.
            args_.putString(TOPIC_ARG, topic);
            return this;
        }

    }

}
