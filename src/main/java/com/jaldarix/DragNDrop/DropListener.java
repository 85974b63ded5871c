package com.jaldarix.DragNDrop;

public interface DropListener
{
    void onDrop(int from, int to);
}
