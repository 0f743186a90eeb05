/*
 * Abstract RecyclerView adapter base with one static counter shared across every subclass.
 */
package adapters;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CountingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static int count = 0;
}
