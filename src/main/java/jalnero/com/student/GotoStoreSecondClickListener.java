package jalnero.com.student;

import android.view.View;

class GotoStoreSecondClickListener implements View.OnClickListener {
    final MainActivity activity;

    GotoStoreSecondClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.gotoStore();
    }
}
