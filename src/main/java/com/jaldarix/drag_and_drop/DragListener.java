package com.jaldarix.drag_and_drop;

import android.view.View;
import android.widget.ListView;

public interface DragListener
{
    void onDrag(int x, int y, ListView listView);

    void onStartDrag(View itemView);

    void onStopDrag(View itemView);
}
