package app.calls.list.callbacks;

/**
 * Range-based list updates, per-item enabled and selected state, and a title.
 */
public interface CallListUpdater {
    void notifyItemRangeChanged(int i, int i2);
    void notifyItemRangeMoved(int i, int i2, int i3, int i4);
    void notifyItemRangeRemoved(int i, int i2);
    void setItemEnabled(int i, boolean z);
    void setItemSelected(int i, boolean z);
    void setTitleText(String str, String str2);
}
