/*
 * Shows a checkout list in a RecyclerView: one row per ordered good from the base adapter's data,
 * followed by one summary row that lists payment methods and the freight and amount figures held
 * in a ShoppingCartAmountObject. getItemCount adds one to the data size, and getItemViewType gives
 * the last position the info type. onBindViewHolder tells the two row kinds apart by whether the
 * goods image view was found. Tapping a payment entry moves the visible check icon, records the
 * chosen method and reports it to the PaymentSelectListener; binding the info row also preselects
 * the first method and reports it. A goods row's detail icon opens a dialog listing the joined
 * spec names.
 */
package tw.dorlenor.com.a703.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Collection;
import java.util.List;

import tw.dorlenor.com.a703.R;
import tw.dorlenor.com.a703.object.BranchOrderObject;
import tw.dorlenor.com.a703.object.BranchPayMathodObject;
import tw.dorlenor.com.a703.object.ShoppingCartAmountObject;
import tw.dorlenor.com.a703.pic.PicImageView;

public class OrderAdapter extends BaseAdapter<BranchOrderObject, OrderAdapter.ViewHolder> {
    /**
     * The ordinals of these constants serve as the integer view types: TypeGood is 0 and TypeInfo
     * is 1.
     */
    public enum ViewType{
        TypeGood, TypeInfo
    }

    /**
     * Source of the payment list and of the freight and amount strings shown in the info row.
     */
    private ShoppingCartAmountObject mCartObj;
    private Context mContext;
    /**
     * Payment method most recently chosen, either by a tap or by the first-entry default during
     * binding.
     */
    private BranchPayMathodObject mSelectPayment;
    private PaymentSelectListener mPaymentSelectListener;
    /**
     * Check icon that is currently visible, kept so the next tap can hide it.
     */
    private ImageView mSelectIcon;

    private Dialog selectDialog;

    public interface PaymentSelectListener{
        void onPaymentSelcet(BranchPayMathodObject select);
    }

    public void setPaymentListener(PaymentSelectListener listener){
        mPaymentSelectListener = listener;
    }

    /**
     * Stores the list on the cart object and rebinds every row, so the info row rebuilds its
     * payment entries and preselects the first one again.
     */
    public void setPaymentList(List<BranchPayMathodObject> list){
        mCartObj.setPayment(list);
        notifyDataSetChanged();
    }

    public OrderAdapter (Context context, ShoppingCartAmountObject orderObj){

        mCartObj = orderObj;
        mContext = context;

        selectDialog = new Dialog(mContext, R.style.CustomDialogTheme);
    }
    @Override
    public void setContent(Collection<BranchOrderObject> data) {
        super.setContent(data);
    }

    @Override
    public OrderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The view type arrives as the ordinal returned by getItemViewType.
        if (viewType == ViewType.TypeGood.ordinal()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_shopping_cart_order_goods, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_shopping_cart_order_info, parent, false);
            // Gives the info row full width and content height in place of the params it got from
            // inflating.
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }
        return new OrderAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Only the goods layout contains shop_item_img, and bindings are optional, so this field
        // is null exactly for the info row.
        if (holder.shopItemImg != null) {
            BranchOrderObject data = getData().get(position);
            // The picture is set only when an icon is present.
            if (data.icon != null) {
                holder.shopItemImg.setPic(data.icon);
            }

            holder.txtName.setText(data.title);
            holder.txtPrice.setText(data.price);
            // Joins the spec names with commas: specs named A and B give "A,B", and no specs give
            // an empty string. Final so the click listener below can read it.
            final StringBuffer buffer = new StringBuffer();
            for ( int i =0 ; i < data.specList.size(); i++){
                if ( i != 0 ) {
                    buffer.append(",");
                }
                buffer.append(data.specList.get(i).ccst_name);
            }
            holder.txtSpec.setText(buffer.toString());
            holder.txtAmount.setText(data.user_count);

            // if spec = empty , not to show detail
            if ( buffer.toString().isEmpty()){
                holder.imgDetail.setVisibility(View.GONE);
            }else{
                holder.imgDetail.setVisibility(View.VISIBLE);
            }
            // The listener is set again on every bind, so a recycled row's dialog shows this
            // item's specs.
            holder.imgDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInfoDialog(buffer.toString());
                }
            });
        } else {
            final LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Entries from an earlier bind are removed first; without this, each rebind would
            // append another full set of payment entries.
            holder.layPayment.removeAllViews();
            for ( int i = 0; i < mCartObj.getPayment().size(); i++){
                // Inflated with no parent; the entry is attached to the container at the end of
                // the loop.
                View itemView = layoutInflater.inflate(R.layout.view_shopping_cart_pay_item, null);
                TextView textView = (TextView) itemView.findViewById(R.id.txtPayment);
                final ImageView selector = (ImageView) itemView.findViewById(R.id.iconPay);
                textView.setText(mCartObj.getPayment().get(i).title);
                // Copy of the loop index, since the anonymous listener can only capture an
                // effectively final variable.
                final int finalI = i;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides the previous check icon so only the tapped entry shows one.
                        if ( mSelectIcon != null){
                            mSelectIcon.setVisibility(View.GONE);
                        }
                        mSelectIcon = selector;
                        mSelectIcon.setVisibility(View.VISIBLE);
                        mSelectPayment = mCartObj.getPayment().get(finalI);
                        if ( mPaymentSelectListener != null){
                            mPaymentSelectListener.onPaymentSelcet(mSelectPayment);
                        }
                    }
                });
                // The first entry becomes the selection whenever the info row binds, and the
                // listener hears about it. This also replaces a method the user picked earlier,
                // because notifyDataSetChanged leads back here.
                if( i == 0){
                    mSelectPayment = mCartObj.getPayment().get(0);
                    selector.setVisibility(View.VISIBLE);
                    mSelectIcon = selector;
                    if ( mPaymentSelectListener != null){
                        mPaymentSelectListener.onPaymentSelcet(mSelectPayment);
                    }
                }
                holder.layPayment.addView(itemView);
            }
            // The summary strings are shown as they come from the cart object.
            holder.freightInfo.setText(mCartObj.getFreightInfo());
            holder.txtAmount.setText(mCartObj.getAmount());
            holder.txtTotalAmount.setText(mCartObj.getTotalAmount());
            holder.txtFreight.setText(mCartObj.getFreight());
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the info row, so an empty order still yields one row.
        return getData().size() + 1;

    }

    /**
     * Holds both row kinds. Each field is nullable because only the views present in the inflated
     * layout get bound.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @Nullable
        @BindView(R.id.shop_item_img)
        PicImageView shopItemImg;
        @Nullable
        @BindView(R.id.txtName)
        TextView txtName;
        @Nullable
        @BindView(R.id.txtSpec)
        TextView txtSpec;
        @Nullable
        @BindView(R.id.txtPrice)
        TextView txtPrice;
        @Nullable
        @BindView(R.id.txtAmount)
        TextView txtAmount;
        @Nullable
        @BindView(R.id.layInfo)
        RelativeLayout layInfo;
        @Nullable
        @BindView(R.id.txtFreight)
        TextView txtFreight;
        @Nullable
        @BindView(R.id.txtTotalAmount)
        TextView txtTotalAmount;
        @Nullable
        @BindView(R.id.freightInfo)
        TextView freightInfo;
        @Nullable
        @BindView(R.id.layPayment)
        LinearLayout layPayment;
        @Nullable
        @BindView(R.id.txtPayment)
        TextView txtPayment;
        @Nullable
        @BindView(R.id.imgDetail)
        ImageView imgDetail;
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the last good is the info row; with 3 goods, positions 0 to 2 are
        // goods and position 3 is the info row.
        if (position == getData().size()) {
            return ViewType.TypeInfo.ordinal();
        }
        return ViewType.TypeGood.ordinal();
    }

    /**
     * Title and button text come from string resources; a null button listener means the button
     * only dismisses the dialog.
     */
    private void showInfoDialog(String info){
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.shopping_cart_good_spect_dialog)
                .setMessage(info)
                .setPositiveButton(R.string.shopping_cart_good_confirm_dialog, null)
                .show();

    }
}
