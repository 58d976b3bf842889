/*
 * RecyclerView adapter for search results: each BranchGoodsObject in the base adapter's data
 * becomes one card showing an image, the title, the old price with a line through it and the
 * current price. The IOnItemClick passed to the constructor is handed to every holder, and a tap
 * on the card container reports the row's adapter position to it.
 */
package tw.dorlenor.com.a703.adapter;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class SearchResultAdapter extends BaseAdapter<BranchGoodsObject, SearchResultAdapter.ViewHolder> {


    public SearchResultAdapter(IOnItemClick listener) {
        super(listener);
    }

    @Override
    public void setContent(Collection<BranchGoodsObject> data) {
        super.setContent(data);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not consulted.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_shop_item_view3, parent, false);
        return new ViewHolder(view, getIOnItemClick());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //符合原來的價格變更斜線
        holder.itemPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // Null or empty icons hide the image; an item with an icon makes it visible again, since a
        // recycled view may have been hidden by an earlier item.
        if(getData().get(position).icon == null || getData().get(position).icon.equals("")){
            holder.shopItemImg.setVisibility(View.GONE);
        }else {
            holder.shopItemImg.setVisibility(View.VISIBLE);
            holder.shopItemImg.setPic(getData().get(position).icon);
        }
        // Title, old price and new price are shown as the strings stored on the item.
        holder.itemModuleName1.setText(getData().get(position).title);
        holder.itemPrice.setText(getData().get(position).old_price);
        holder.itemNewModulePrice1.setText(getData().get(position).price);
    }

    @Override
    public int getItemCount() {
        // One row per item with no extra rows, unlike OrderAdapter.
        return getData().size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.shop_item_img)
        PicImageView shopItemImg;
        @BindView(R.id.item_module_name1)
        TextView itemModuleName1;
        @BindView(R.id.item_new_module_price1)
        TextView itemNewModulePrice1;
        @BindView(R.id.item_price)
        TextView itemPrice;
        @BindView(R.id.item_module_title_1)
        RelativeLayout itemModuleTitle1;
        @BindView(R.id.item_module1)
        RelativeLayout itemModule1;

        /**
         * Set once when the holder is created; the same listener serves every position the holder
         * is reused for.
         */
        private IOnItemClick mListener;
        public IOnItemClick getListener(){return mListener;}
        public ViewHolder(View itemView, IOnItemClick listener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mListener = listener;
        }
        @Optional
        @OnClick(R.id.item_module1)
        void onClickGoodsAction(View view){
            // getAdapterPosition gives the row's current adapter position, which can be
            // RecyclerView.NO_POSITION while the item is being removed.
            IOnItemClick listener = getListener();
            if ( listener != null ){
                listener.onItemClick(getAdapterPosition());
            }
        }
    }
}
