/*
 * Shows goods two per row in a RecyclerView. The goods rows are followed by one footer row that
 * reports the load-more state, or replaced by a single empty-state row when there are no goods.
 * Row r holds items 2r and 2r+1, so getItemCount, onBindViewHolder and the holder's click handlers
 * all convert between row and item index with that same arithmetic. Callers fill the list through
 * setContent and move the footer between its three states with changeMoreStatus, which redraws
 * every row. Both reuse the base adapter's list and listener.
 */
package tw.dorlenor.com.a703.adapter;

import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import java.util.Collection;

import tw.dorlenor.com.a703.R;
import tw.dorlenor.com.a703.object.BranchGoodsObject;
import tw.dorlenor.com.a703.pic.PicImageView;

public class GoodsAdapter extends BaseAdapter<BranchGoodsObject, GoodsAdapter.ViewHolder> {

    //region Local Enum
    public static final int PULLUP_LOAD_MORE = 0;    // normal
    public static final int LOADING_MORE = 1;        // loading
    public static final int NO_MORE = 2;            // end

    /**
     * Starts at PULLUP_LOAD_MORE. onBindViewHolder reads it only when binding a row whose footer
     * views exist.
     */
    private int load_more_status = 0;               // 當前loading狀態
    //endregion Local Enum

    //region Local Variable
    private static final int TYPE_FOOTER = 0;
    /**
     * View type codes returned by getItemViewType. onCreateViewHolder inflates the load-more
     * layout for any code other than TYPE_ITEM and TYPE_NO_ITEM.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_NO_ITEM = 3;
    //endregion Local Variable

    //region Constructor
    public GoodsAdapter(IOnItemClick iOnItemClick) {
        super(iOnItemClick);
    }
    //endregion Constructor

    //region Big Bean
    public void changeMoreStatus(int status) {
        // Any int is stored. Values outside the three states leave the footer views as they were
        // last bound.
        load_more_status = status;
        // The full redraw rebinds the footer row along with every goods row, since only the footer
        // reads this state.
        notifyDataSetChanged();
    }

    public int getMoreStatus() {
        return load_more_status;
    }
    //endregion Big Bean

    //region Inherit
    @Override
    public GoodsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_shop_item_view2, parent, false);
        } else if (viewType == TYPE_NO_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_load_no_item_layout, parent, false);
        } else {
            // Reached for TYPE_FOOTER and for any other unexpected code.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_load_more_layout, parent, false);
        }

        // Every row type uses the same holder class. Fields whose ids are absent from the inflated
        // layout stay null.
        return new ViewHolder(view, getIOnItemClick());
    }

    @Override
    public void onBindViewHolder(final GoodsAdapter.ViewHolder holder, final int position) {
        // A non-null left price view means this holder was built from the goods layout. Other
        // holders fall through to the footer branch.
        if (holder.type2ItemModulePrice1 != null) {
            // Strikes through the left old price, which is set below next to the sale price.
            holder.type2ItemModulePrice1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // The left slot's index is twice the row, so row 1 shows items 2 and 3. This check
            // stops a row from reading past the end of the data.
            if (position * 2 < getData().size()) {
                final BranchGoodsObject branchGoodsObject = getData().get(position * 2);
                holder.type2ItemModuleName1.setText(getData().get(position * 2).title);
                // A null or empty icon clears the image, so a recycled holder does not keep
                // showing the previous row's picture.
                if (getData().get(position * 2).icon != null && !getData().get(position * 2).icon.equals("")) {
                    holder.type2ItemModuleIcon1.setPic(getData().get(position * 2).icon);
                } else {
                    ((ImageView) holder.type2ItemModuleIcon1.findViewById(R.id.pic_imageView)).setImageDrawable(null);
                }
                ((ImageView) holder.type2ItemModuleIcon1.findViewById(R.id.pic_imageView)).setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.type2ItemModulePrice1.setText(getData().get(position * 2).old_price);
                holder.type2CommodityModuleSalePrice1.setText(getData().get(position * 2).price);
            }

            // With an odd count, the last goods row has no right item. For 5 items, row 2 shows
            // item 4, index 5 fails this test, and the right slot is hidden.
            if (position * 2 + 1 < getData().size()) {
                // Made visible again because a recycled holder may have been hidden while showing
                // an earlier odd last row.
                holder.type2ItemModule2.setVisibility(View.VISIBLE);
                holder.type2ItemModuleName2.setText(getData().get(position * 2 + 1).title);
                if (getData().get(position * 2 + 1).icon != null && !getData().get(position * 2 + 1).icon.equals("")) {
                    holder.type2ItemModuleIcon2.setPic(getData().get(position * 2 + 1).icon);
                } else {
                    ((ImageView) holder.type2ItemModuleIcon2.findViewById(R.id.pic_imageView)).setImageDrawable(null);
                }
                ((ImageView) holder.type2ItemModuleIcon2.findViewById(R.id.pic_imageView)).setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.type2ItemModulePrice2.setText(getData().get(position * 2 + 1).old_price);
                holder.type2CommodityModuleSalePrice2.setText(getData().get(position * 2 + 1).price);
                holder.type2ItemModulePrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                // INVISIBLE rather than GONE keeps the slot's space in the layout.
                holder.type2ItemModule2.setVisibility(View.INVISIBLE);
            }
        } else {
            // Binding is skipped when this holder's layout lacks the footer text or container
            // view.
            if (holder.foot_view_item_tv != null && holder.foot_view != null)
                switch (load_more_status) {
                    // Idle state: prompt text with the progress bar hidden.
                    case PULLUP_LOAD_MORE:
                        holder.foot_view.setVisibility(View.VISIBLE);
                        holder.foot_view_item_tv.setText("上拉加载更多...");
                        holder.foot_view_item_progress.setVisibility(View.GONE);
                        break;
                    // Loading state: the progress bar shows beside the text.
                    case LOADING_MORE:
                        holder.foot_view.setVisibility(View.VISIBLE);
                        holder.foot_view_item_tv.setText("正在加载更多數據...");
                        holder.foot_view_item_progress.setVisibility(View.VISIBLE);
                        break;
                    // End of data: closing text with the progress bar hidden.
                    case NO_MORE:
                        holder.foot_view.setVisibility(View.VISIBLE);
                        holder.foot_view_item_tv.setText("已沒有更多商品");
                        holder.foot_view_item_progress.setVisibility(View.GONE);
                        break;
                }
        }
    }

    @Override
    public int getItemCount() {
        // The item rows plus one trailing row. For 4 items that is 3 rows, pairs 0-1 and 2-3 plus a
        // footer row. For 5 items it is 4 rows, the third holding item 4 and then the footer. For 0
        // items it is 1 row, the empty view.
        if (getData().size() % 2 == 0)
            return (getData().size() / 2) + 1;
        else
            return (getData().size() / 2) + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A non-empty list ends with the footer row, after the last pair or the last single item.
        if (getData().size() > 0 && position == getItemCount() - 1)
            return TYPE_FOOTER;
        else if (getData().size() == 0)
            return TYPE_NO_ITEM;
        else
            return TYPE_ITEM;
    }

    @Override
    protected BranchGoodsObject getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public void setContent(Collection<BranchGoodsObject> content) {
        super.setContent(content);
    }
    //endregion Inherit

    //region Local Class
    class ViewHolder extends RecyclerView.ViewHolder {
        @Nullable
        @BindView(R.id.type2_item_module_icon1)
        PicImageView type2ItemModuleIcon1;

        @Nullable
        @BindView(R.id.type2_item_module_name1)
        TextView type2ItemModuleName1;

        @Nullable
        @BindView(R.id.type2_item_module_price1)
        TextView type2ItemModulePrice1;

        @Nullable
        @BindView(R.id.type2_commodity_module_sale_price1)
        TextView type2CommodityModuleSalePrice1;

        @Nullable
        @BindView(R.id.type2_commodity_module_sale_price_layout1)
        RelativeLayout type2CommodityModuleSalePriceLayout1;

        @Nullable
        @BindView(R.id.type2_item_module_title_1)
        LinearLayout type2ItemModuleTitle1;

        @Nullable
        @BindView(R.id.type2_item_module1)
        RelativeLayout type2ItemModule1;

        @Nullable
        @BindView(R.id.type2_item_module_icon2)
        PicImageView type2ItemModuleIcon2;

        @Nullable
        @BindView(R.id.type2_item_module_name2)
        TextView type2ItemModuleName2;

        @Nullable
        @BindView(R.id.type2_item_module_price2)
        TextView type2ItemModulePrice2;

        @Nullable
        @BindView(R.id.type2_commodity_module_sale_price2)
        TextView type2CommodityModuleSalePrice2;

        @Nullable
        @BindView(R.id.type2_commodity_module_sale_price_layout2)
        RelativeLayout type2CommodityModuleSalePriceLayout2;

        @Nullable
        @BindView(R.id.type2_item_module_title_2)
        LinearLayout type2ItemModuleTitle2;

        @Nullable
        @BindView(R.id.type2_item_module2)
        RelativeLayout type2ItemModule2;


        @Nullable
        @BindView(R.id.foot_view_item_tv)
        TextView foot_view_item_tv;
        @Nullable
        @BindView(R.id.foot_view_item_ProgressBar)
        ProgressBar foot_view_item_progress;
        @Nullable
        @BindView(R.id.foot_view_item)
        LinearLayout foot_view;

        /**
         * The adapter's shared listener. It may be null, in which case the click handlers do
         * nothing.
         */
        private IOnItemClick mListener;

        public IOnItemClick getListener() {
            return mListener;
        }

        /**
         * Binding runs here, once per holder, before any onBindViewHolder call reads the fields.
         */
        public ViewHolder(View itemView, IOnItemClick listener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mListener = listener;
        }

        @Optional
        @OnClick(R.id.type2_item_module1)
        void onClickGoods1Action(View view) {
            IOnItemClick listener = getListener();
            // Row position times two gives the left item's data index, the inverse of the mapping
            // in onBindViewHolder. For example, row 2 reports item 4.
            if (listener != null) listener.onItemClick(getAdapterPosition() * 2);
        }

        @Optional
        @OnClick(R.id.type2_item_module2)
        void onClickGoods2Action(View view) {
            IOnItemClick listener = getListener();
            // The right slot reports the next index, so row 2 reports item 5. The slot is visible
            // only when that item exists.
            if (listener != null) listener.onItemClick(getAdapterPosition() * 2 + 1);
        }
    }
    //endregion Local Class
}
