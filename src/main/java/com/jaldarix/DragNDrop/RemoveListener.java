/*
 * Callback receiving the int "which" of an item being removed.
 */
package com.jaldarix.DragNDrop;

public interface RemoveListener
{
    void onRemove(int which);
}
