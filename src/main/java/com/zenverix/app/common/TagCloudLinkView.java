/*
 * Shows a list of TagItem values as rounded, clickable chips that run left to right and wrap onto
 * new rows inside a RelativeLayout. Nothing is drawn until the first global-layout pass sets
 * laidOut. After that, layoutTags rebuilds every child from the tags list and uses the width
 * recorded by onSizeChanged to decide where rows break. Tag clicks go to the select listener. When
 * the delete button is enabled, a delete click removes the tag, lays the chips out again and then
 * tells the delete listener.
 */
package com.zenverix.app.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenverix.app.R;

import java.util.ArrayList;
import java.util.List;


import language.TagItem;

public class TagCloudLinkView extends RelativeLayout {

    private static final int DEFAULT_ACCENT_COLOR = Color.parseColor("#aa66cc");
    private static final int DEFAULT_TEXT_COLOR = Color.parseColor("#1a1a1a");
    private static final int DEFAULT_BORDER_COLOR = Color.parseColor("#1a1a1a");

    /**
     * Source list for the chips; layoutTags turns it into child views, so changes here appear only
     * after the next layout pass.
     */
    private List<TagItem> tags = new ArrayList<TagItem>();
    private LayoutInflater inflater;
    private ViewTreeObserver viewTreeObserver;
    /**
     * Set once, by the first global-layout callback; layoutTags does nothing while it is false, so
     * tags added before the view is measured are all drawn in a single pass.
     */
    private boolean laidOut = false;
    private TagSelectListener selectListener;
    private TagDeleteListener deleteListener;
    /**
     * Pixel width from the last onSizeChanged; it is compared with the running row width to decide
     * where rows wrap.
     */
    private int width;

    private int tagColor;
    private int textColor;
    private float textSize;
    private boolean showDeleteButton;

    /**
     * Only appends; once the view has been laid out, call layoutTags to show the new chip.
     */
    public void addTag(TagItem tag) {
        tags.add(tag);
    }

    public TagCloudLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }


    private void init(Context context, AttributeSet attrs, int defStyle) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Set up a viewTreeObserver to listen to layout events
        viewTreeObserver = getViewTreeObserver();
        // This listener fires on every global layout, but the flag lets only the first call build
        // the chips; later size changes do not rebuild them on their own.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (!laidOut) {
                    laidOut = true;
                    layoutTags();
                }
            }
        });

        // load the styled attributes and set their properties
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TagCloudLinkView, defStyle, defStyle);

        tagColor = typedArray.getColor(R.styleable.TagCloudLinkView_tagColor, DEFAULT_ACCENT_COLOR);
        textColor = typedArray.getColor(R.styleable.TagCloudLinkView_tagTextColor, DEFAULT_TEXT_COLOR);
        // getDimension returns pixels, so the 16sp default is converted to pixels here and later
        // applied with COMPLEX_UNIT_PX.
        textSize = typedArray.getDimension(R.styleable.TagCloudLinkView_tagTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, context.getResources().getDisplayMetrics()));
        showDeleteButton = typedArray.getBoolean(R.styleable.TagCloudLinkView_isDeletable, false);

        int tagBackgroundColor = typedArray.getColor(R.styleable.TagCloudLinkView_tagBackgroundColor, DEFAULT_TEXT_COLOR);
        float tagBorderWidth = typedArray.getDimension(R.styleable.TagCloudLinkView_tagBorderWidth, DEFAULT_BORDER_COLOR);
        typedArray.recycle();
    }

    public void layoutTags() {
        // don't do anything unless the view has been laid out
        if (!laidOut) return;

        // Every call rebuilds all chips from scratch, so view ids and captured indexes always
        // match the current list positions.
        this.removeAllViews();

        float currentWidth = 0;
        // Chip ids start at 1 and rise by one per tag, so the chip before id n is n-1;
        // previousTagID holds the id of the first chip in the current row, which anchors ALIGN_TOP
        // and the BELOW rule for the next row.
        int currentTagID = 1;
        int previousTagID = 1;
        int tagIndex = 0;

        // The row width starts at the horizontal padding and is reset to it at each new row.
        currentWidth += this.getPaddingLeft() + this.getPaddingRight();

        for (TagItem t : tags) {

            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(12f);
            gd.setColor(tagColor);

            View tagView = inflater.inflate(R.layout.tag, null);
            tagView.setId(currentTagID);
            tagView.setBackground(gd);

            // The index is captured per chip, so click handlers report the position the tag had
            // when this layout ran.
            final int tagItemIndex = tagIndex++;

            TextView txtTitle = tagView.findViewById(R.id.tag_txt);

            txtTitle.setText(t.getTitle());
            txtTitle.setPadding(20, 20, 20, 20);
            txtTitle.setTextColor(textColor);
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);


            txtTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectListener != null) {
                        selectListener.onTagSelect(t, tagItemIndex);
                    }
                }
            });

            // Estimated chip width: the measured title width plus the 20px padding on each side
            // set above.
            float widthOfRequiredAreaForTag = txtTitle.getPaint().measureText(t.getTitle()) + 40;

            ImageView imgButton = tagView.findViewById(R.id.imagedelete);

            if (showDeleteButton) {
                imgButton.setVisibility(View.VISIBLE);
                imgButton.setPadding(20, 20, 20, 20);

                imgButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deleteListener != null) {
                            String strTitle = t.getTitle();
                            // A tag titled English, in any letter case, cannot be deleted here;
                            // the click is ignored and no listener is called.
                            if (!strTitle.equalsIgnoreCase("English")) {
                                // The tag is removed and the chips rebuilt before the listener
                                // runs, so the listener receives the removed item with its former
                                // index.
                                removeTag(tagItemIndex);
                                deleteListener.onTagDelete(t, tagItemIndex);
                            }
                        }
                    }
                });

                // Extra room reserved for the visible delete button.
                widthOfRequiredAreaForTag += 90;
            } else {
                imgButton.setVisibility(View.GONE);
            }

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);

            // Worked example with width 600, no padding and the delete button hidden: titles
            // measuring 100, 300 and 100 need 140, 340 and 140. Tag 1 fits (0+140+5 < 600) and the
            // row width becomes 140. Tag 2 fits (140+340+5 = 485), gets a 20px gap, and the row
            // width becomes 500. Tag 3 needs 500+140+5 = 645, which is at least 600, so it starts
            // a new row below tag 1 and becomes the new anchor.
            if (width <= currentWidth + widthOfRequiredAreaForTag + 5) {
                // tag does not fit in the remaining width, start a new row
                params.addRule(RelativeLayout.BELOW, previousTagID);
                params.topMargin = 20;
                previousTagID = currentTagID;
                currentWidth = this.getPaddingLeft() + this.getPaddingRight();
            } else {
                params.addRule(RelativeLayout.ALIGN_TOP, previousTagID);
                params.addRule(RelativeLayout.RIGHT_OF, currentTagID - 1);
                // Only chips after the first get the 20px gap, and the gap is counted in the
                // running width.
                if (currentTagID > 1) {
                    params.leftMargin = 20;
                    currentWidth += 20;
                }
            }
            currentWidth += widthOfRequiredAreaForTag;
            this.addView(tagView, params);

            currentTagID++;
        }
    }

    public List<TagItem> getTags() {
        return tags;
    }

    /**
     * A position outside the list throws IndexOutOfBoundsException, as List.remove does; otherwise
     * the chips are redrawn at once.
     */
    public void removeTag(int tagPosition) {
        tags.remove(tagPosition);
        layoutTags();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only records the width; existing rows are not recomputed until layoutTags runs again.
        this.width = w;
    }

    public void setOnTagDeleteListener(TagDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public interface TagDeleteListener {
        void onTagDelete(TagItem t, int position);
    }

    public void setOnTagSelectListener(TagSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface TagSelectListener {
        void onTagSelect(TagItem t, int position);
    }
}
