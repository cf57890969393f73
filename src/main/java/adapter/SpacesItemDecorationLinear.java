package adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a horizontal list of spanCount rows: space around each item, where the first column
 * also gets it on its left so that neighbours are one space apart.
 */
public class SpacesItemDecorationLinear extends RecyclerView.ItemDecoration {

    private final int space;
    private final int spanCount;

    public SpacesItemDecorationLinear(int space, int spanCount) {
        this.space = space;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getChildAdapterPosition(view) < spanCount ? space : 0;
        outRect.set(left, space, space, space);
    }
}
