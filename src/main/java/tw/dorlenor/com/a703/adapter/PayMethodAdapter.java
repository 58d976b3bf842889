/*
 * Adapter for a list-style view that shows one row per payment method with the method's title,
 * reusing rows through a holder kept in the row's tag. Rows whose item is exactly a
 * BranchPayMathodObject get the shared click listener, and that method object is stored as the tag
 * of the row's title view. setList must be called before the list asks for its count, because
 * mList starts out null.
 */
package tw.dorlenor.com.a703.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tw.dorlenor.com.a703.R;
import tw.dorlenor.com.a703.object.BranchPayMathodObject;

public class PayMethodAdapter extends android.widget.BaseAdapter {
    List<BranchPayMathodObject> mList;
    Context mContext;
    LayoutInflater mInflater;
    View.OnClickListener mClickListener;

    public PayMethodAdapter(Context context, View.OnClickListener clickListener){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mClickListener = clickListener;
    }

    /**
     * Only keeps the reference; it does not notify the view of the change.
     */
    public void setList(List<BranchPayMathodObject> list){
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Returns null for every position; the method object is reached through the title view's tag.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectItemViewHolder holder = null;

        // A new row is inflated when there is nothing to reuse, or when the old view is a plain
        // TextView that carries no holder.
        if (convertView == null || convertView instanceof TextView) {
            convertView = mInflater.inflate(R.layout.view_pay_method_item, null);

            holder = new SelectItemViewHolder();
            holder.method = (TextView)convertView.findViewById(R.id.pay_method);
            holder.pay =  (ImageView)convertView.findViewById(R.id.pay_btn);
            convertView.setTag(holder);
        } else {
            holder = (SelectItemViewHolder)convertView.getTag();
        }

        // Uses an exact class comparison, so instances of a subclass are not labelled or made
        // clickable here.
        if ( mList.get(position).getClass().equals(BranchPayMathodObject.class)) {
            holder.method.setText(mList.get(position).title);
            holder.method.setTag(mList.get(position));
            convertView.setOnClickListener(mClickListener);
        }
        return convertView;
    }
    /**
     * Holds the looked-up views so reused rows skip findViewById.
     */
    class SelectItemViewHolder {
        TextView method;
        ImageView pay;
    }
}
