/*
 * Wraps View.generateViewId so that a caller can read back the id it issued last; getBeforeId
 * returns 0 until getNewId is first called.
 */
package jp.co.cylavik.sikou.fortune.model;

import android.view.View;

/** Issues view ids for views made in code, and remembers the last one issued. */
public class IdManager {
    private int beforeId = 0;

    public int getNewId() {
        beforeId = View.generateViewId();
        return beforeId;
    }

    public int getBeforeId() {
        return beforeId;
    }
}
