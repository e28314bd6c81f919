/*
 * Lays out up to nine items as square image cells. setImagesData keeps the first nine items and
 * picks two columns for four items, three otherwise. It creates or reuses one image view per index
 * and has the adapter fill it. onMeasure sizes the cells and the height from the row count, and
 * onLayout places each child by its row and column. The adapter must be set before the items, or
 * nothing is shown.
 */
package com.torvero.liangouhunlian.view.ninegridimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Up to nine images in square cells, three to a row (four images as two rows of two). The
 * adapter shows each item and handles taps.
 */
public class NineGridImageView<T> extends ViewGroup {

    private static final int MAX_SIZE = 9;

    /**
     * Space between cells: 4 dp, rounded to pixels.
     */
    private final int mGap;
    private int mColumnCount;
    private int mRowCount;
    private int mCellSize;
    private NineGridImageViewAdapter<T> mAdapter;
    private List<T> mImgDataList;
    private final List<ImageView> mImageViewList = new ArrayList<>();

    public NineGridImageView(Context context) {
        this(context, null);
    }

    public NineGridImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mGap = (int) (4 * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setAdapter(NineGridImageViewAdapter<T> adapter) {
        mAdapter = adapter;
    }

    /**
     * Shows the items (the first nine), each through the adapter.
     */
    public void setImagesData(List<T> lists) {
        removeAllViews();
        // With no items or no adapter the row count becomes 0, so onMeasure reports a height of 0.
        if (lists == null || lists.isEmpty() || mAdapter == null) {
            mImgDataList = null;
            mRowCount = 0;
            requestLayout();
            return;
        }
        if (lists.size() > MAX_SIZE) {
            // subList is a view of the caller's list, not a copy.
            lists = lists.subList(0, MAX_SIZE);
        }
        mImgDataList = lists;
        int count = lists.size();
        // Four items give 2 columns and (4 + 1) / 2 = 2 rows; seven give 3 columns and (7 + 2) / 3
        // = 3 rows.
        mColumnCount = count == 4 ? 2 : 3;
        mRowCount = (count + mColumnCount - 1) / mColumnCount;
        for (int i = 0; i < count; i++) {
            ImageView imageView = getImageView(i);
            addView(imageView, generateDefaultLayoutParams());
            mAdapter.onDisplayImage(getContext(), imageView, lists.get(i));
        }
        requestLayout();
    }

    /**
     * Image views are cached by index and reused across calls. The click listener reads
     * mImgDataList at tap time, so it reports the items shown now.
     */
    private ImageView getImageView(final int position) {
        if (position < mImageViewList.size()) {
            return mImageViewList.get(position);
        }
        final ImageView imageView = mAdapter.generateImageView(getContext());
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter != null && mImgDataList != null) {
                    mAdapter.onItemImageClick(getContext(), imageView, position, mImgDataList);
                }
            }
        });
        mImageViewList.add(imageView);
        return imageView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (mRowCount > 0) {
            int totalWidth = width - getPaddingLeft() - getPaddingRight();
            // Cells are always a third of the width, even with two columns: at 1080 px, no padding
            // and an 8 px gap, (1080 - 16) / 3 = 354 px.
            mCellSize = (totalWidth - mGap * 2) / 3;
            height = mCellSize * mRowCount + mGap * (mRowCount - 1) + getPaddingTop() + getPaddingBottom();
            int cellSpec = MeasureSpec.makeMeasureSpec(mCellSize, MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(cellSpec, cellSpec);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Row and column follow the column count set in setImagesData.
            int row = i / mColumnCount;
            int column = i % mColumnCount;
            int left = getPaddingLeft() + (mCellSize + mGap) * column;
            int top = getPaddingTop() + (mCellSize + mGap) * row;
            getChildAt(i).layout(left, top, left + mCellSize, top + mCellSize);
        }
    }
}
