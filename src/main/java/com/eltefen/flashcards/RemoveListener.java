package com.eltefen.flashcards;

/**
 * Callback for removing an item; which is the position being removed.
 */
public interface RemoveListener {
        public void onRemove(int which);
}
