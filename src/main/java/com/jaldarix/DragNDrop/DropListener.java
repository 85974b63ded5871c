/*
 * Callback receiving the from and to positions of a completed drop.
 */
package com.jaldarix.DragNDrop;

public interface DropListener
{
    void onDrop(int from, int to);
}
