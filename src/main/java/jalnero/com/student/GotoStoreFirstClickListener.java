package jalnero.com.student;

import android.view.View;

class GotoStoreFirstClickListener implements View.OnClickListener {
    final MainActivity activity;

    GotoStoreFirstClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.gotoStore();
    }
}
