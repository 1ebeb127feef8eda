/*
 * Shows a titled dialog holding one list of draw effects backed by EffectAdapter, with the layout
 * built in code. Tapping a row passes its position to the EffectListener given at construction and
 * then dismisses the dialog. That position is the same index the adapter used for the row's
 * preview. The colours and stroke width are only stored here and passed unchanged to the adapter.
 */
package com.galtanix.talkingcommon.graphics;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galtanix.talkingsmiley.R;

public class EffectDialog extends Dialog {

    private EffectListener listener;

    private int backgroundColor;

    private int drawColor;

    private float drawWidth;

    public EffectDialog(Context context, EffectListener listener, int backgroundColor, int drawColor, float drawWidth) {
        super(context);
        this.listener = listener;
        this.backgroundColor = backgroundColor;
        this.drawColor = drawColor;
        this.drawWidth = drawWidth;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        ListView listView = new ListView(getContext());
        listView.setAdapter(new EffectAdapter(getContext(), backgroundColor, drawColor, drawWidth));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // listener is called without a null check, so a null listener given to the
                // constructor throws on the first tap.
                listener.onEffectSelected(position);
                dismiss();
            }
        });
        // Zero height with weight 1 lets the list take all the height of the vertical layout.
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        setContentView(layout);
        setTitle(R.string.draw_effect);
    }

    public interface EffectListener {
        public void onEffectSelected(int index);
    }
}
