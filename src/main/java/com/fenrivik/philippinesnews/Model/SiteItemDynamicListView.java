/*
 * A long press stores the pressed row in dragPosition. While a drag is on, the list takes every
 * touch event, and each move over another row moves that SiteItem inside siteList and refreshes
 * the adapter. On release or cancel the drag ends, and each item whose stored position differs
 * from its index is given that index and saved with DatabaseHelper.UpdateSiteItem. The rows are
 * moved only in siteList, so setSiteList must receive the list the adapter shows, and the adapter
 * must be a BaseAdapter.
 */
package com.fenrivik.philippinesnews.Model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fenrivik.philippinesnews.database.DatabaseHelper;

import java.util.List;

// ListView whose rows are re-ordered by a long press followed by a drag; the new order is saved on drop
public class SiteItemDynamicListView extends ListView {
    private List<SiteItem> siteList;
    private DatabaseHelper databaseHelper;
    /**
     * INVALID_POSITION means no drag is in progress.
     */
    private int dragPosition = INVALID_POSITION;

    public SiteItemDynamicListView(Context context) {
        super(context);
        init();
    }

    public SiteItemDynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dragPosition = position;
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    public void setSiteList(List<SiteItem> siteList, DatabaseHelper databaseHelper) {
        this.siteList = siteList;
        this.databaseHelper = databaseHelper;
        dragPosition = INVALID_POSITION;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Once a drag has started, touches are taken from the row views so that onTouchEvent
        // receives the moves.
        return dragPosition != INVALID_POSITION || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                if (position != INVALID_POSITION && position != dragPosition) {
                    // For example, dragging index 1 of [A,B,C,D] onto row 3: remove gives [A,C,D],
                    // and inserting at 3 gives [A,C,D,B].
                    siteList.add(position, siteList.remove(dragPosition));
                    dragPosition = position;
                    ((BaseAdapter) getAdapter()).notifyDataSetChanged();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                // Only rows whose position changed are written; after the move above, A keeps 0
                // and C, D and B get 1, 2 and 3.
                for (int i = 0; i < siteList.size(); i++) {
                    SiteItem siteItem = siteList.get(i);
                    if (siteItem.getPosition() != i) {
                        siteItem.setPosition(i);
                        databaseHelper.UpdateSiteItem(siteItem);
                    }
                }
                break;
        }
        // Every event during a drag is consumed.
        return true;
    }
}
