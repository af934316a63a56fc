package app.engine;

import android.util.Log;

/**
 * Holds nine key entries, each tracking a key code, the touch-down point, a button code and a
 * pressed flag.
 */
public class KeyInput implements Cloneable {
    public KeyEntry[] entries;
    public int selected = 0;
    public boolean active;
    TouchEvent currentEvent;

    public KeyInput() {
        entries = new KeyEntry[9];
        for (int i = 0; i < 9; ++i) {
            entries[i] = new KeyEntry();
        }
        active = false;
    }

    public void setCurrentEvent(TouchEvent event) {
        this.currentEvent = event;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        entries = null;
        Log.d("keym", "del~~~~");
    }

    public class KeyEntry {
        /**
         * -1 means no key is bound to this entry.
         */
        public int keyCode = -1;
        public int downX = 0;
        public int downY = 0;
        public int code = 0;
        public boolean pressed = false;

        public KeyEntry() {
        }
    }
}
