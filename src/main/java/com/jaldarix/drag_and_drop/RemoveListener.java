package com.jaldarix.drag_and_drop;

public interface RemoveListener
{
    void onRemove(int which);
}
