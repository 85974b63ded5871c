/*
 * Callbacks for a drag gesture: it starts and stops on an item view, and moves with x, y
 * coordinates over the ListView.
 */
package com.jaldarix.DragNDrop;

import android.view.View;
import android.widget.ListView;

public interface DragListener
{
    void onDrag(int x, int y, ListView listView);
    
    void onStartDrag(View itemView);
    
    void onStopDrag(View itemView);
}
