/*
 * Shows one topic's name on its own screen. invoke packs the topic and a refer into the Intent,
 * and onCreate reads the topic back and closes the screen at once when it is absent.
 */
package com.telvotra.android.vertical_s_bailongma.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.telvotra.android.vertical_s_bailongma.R;
import com.waqu.android.framework.store.model.Topic;

/**
 * Shows a topic.
 */
public class TopicDetailActivity extends BaseActivity {

    private static final String EXTRA_TOPIC = "topic";

    /**
     * The topic travels as a serializable extra under EXTRA_TOPIC, which onCreate reads back with
     * getSerializableExtra.
     */
    public static void invoke(Context context, Topic topic, String refer, String query, int position) {
        context.startActivity(new Intent(context, TopicDetailActivity.class)
                .putExtra(EXTRA_TOPIC, topic).putExtra("refer", refer));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_topic_detail);
        Topic topic = (Topic) getIntent().getSerializableExtra(EXTRA_TOPIC);
        // This is null when the screen was started without the extra. Finishing and returning here
        // keeps topic.name from being dereferenced.
        if (topic == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_topic_name)).setText(topic.name);
    }

    @Override
    public String getRefer() {
        // A fixed refer for this screen, separate from the "refer" extra that invoke passes in.
        return "ptopic_h";
    }
}
