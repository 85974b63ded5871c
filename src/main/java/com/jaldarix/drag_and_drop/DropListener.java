package com.jaldarix.drag_and_drop;

public interface DropListener
{
    void onDrop(int from, int to);
}
