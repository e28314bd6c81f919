package com.torvero.liangouhunlian.view.mzbanner.holder;

/**
 * Gives MZBannerView a new holder for each page it creates.
 */
public interface MZHolderCreator<VH extends MZViewHolder> {

    VH createViewHolder();
}
