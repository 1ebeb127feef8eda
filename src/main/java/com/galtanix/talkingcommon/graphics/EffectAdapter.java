/*
 * Lists the names from the draw_effects string array and gives each row a newly built
 * EffectPreviewDrawable of 90 by 30 dp. The preview uses the colours and stroke width passed to
 * the constructor. The row position is also the effect index handed to the preview, so the order
 * of draw_effects must follow the effect numbering.
 */
package com.galtanix.talkingcommon.graphics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtanix.commons.util.DisplayUtils;
import com.galtanix.talkingsmiley.R;

public class EffectAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;

    private int itemWidth;

    private int itemHeight;

    private int backgroundColor;

    private int drawColor;

    private float drawWidth;

    public EffectAdapter(Context context, int backgroundColor, int drawColor, float drawWidth) {
        // The -1 layout id is not used for rows, because getView inflates effect_item itself.
        super(context, -1, context.getResources().getStringArray(R.array.draw_effects));
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemWidth = (int) DisplayUtils.dpToPx(context, 90.0f);
        itemHeight = (int) DisplayUtils.dpToPx(context, 30.0f);
        this.backgroundColor = backgroundColor;
        this.drawColor = drawColor;
        this.drawWidth = drawWidth;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its views, and only its text and preview drawable are replaced
        // below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.effect_item, parent, false);
        }
        TextView textView = convertView.findViewById(R.id.effect_item_name);
        textView.setText(getItem(position));
        ImageView imageView = convertView.findViewById(R.id.effect_item_image);
        imageView.setImageDrawable(new EffectPreviewDrawable(itemWidth, itemHeight, backgroundColor, drawColor,
                position, drawWidth));
        return convertView;
    }
}
