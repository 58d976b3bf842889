/*
 * Holds the item list for a RecyclerView adapter, plus an optional item-click listener that
 * subclasses pass on to their view holders. setContent and clear replace or empty the list and
 * redraw it, while addContent only appends.
 */
package tw.dorlenor.com.a703.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseAdapter<A, B extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<B> {

    public static final int VIEWTYPE_FOOTER = 0;

    //region Variable
    private final List<A> mData = new ArrayList<>();
    private IOnItemClick mIOnItemClick = null;
    //endregion Variable

    //region Interface
    public interface IOnItemClick {
        void onItemClick(int position);
    }

    protected IOnItemClick getIOnItemClick() {
        return mIOnItemClick;
    }
    //endregion Interface

    //region Constructor
    public BaseAdapter(IOnItemClick iOnItemClick) {
        mIOnItemClick = iOnItemClick;
    }

    public BaseAdapter() {
    }
    //endregion Constructor

    //region Inherit
    @Override
    public int getItemCount() {
        // Counts raw items. Subclasses that lay out several items per row override this.
        return mData.size();
    }
    //endregion Inherit

    //region Public
    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }
    //endregion Public

    //region Protected
    protected void setContent(Collection<A> content) {
        mData.clear();
        if (content != null) mData.addAll(content);
        notifyDataSetChanged();
    }

    /**
     * Appends without notifying observers, so rows on screen change only after a later notify
     * call.
     */
    protected void addContent(Collection<A> content) {
        if (content != null) mData.addAll(content);
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it also skip
     * notification.
     */
    protected List<A> getData() {
        return mData;
    }

    protected A getItem(int position) {
        return mData.get(position);
    }
    //endregion Protected
}
