package com.jaldarix.DragNDrop;

public interface RemoveListener
{
    void onRemove(int which);
}
