/*
 * Bridges one plug-in request to Android's activity result: start adds a fragment holding the
 * intent and request code, onCreate launches it, and onActivityResult passes the answer, with the
 * host activity, to AndroidResults.
 */
package jp.jallatix.plugin.android.fantomPlugin;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * A headless fragment that opens one screen, hands its result to AndroidResults, and then
 * removes itself.
 */
public final class ResultFragment extends Fragment {
    private Intent intent;
    private int requestCode;

    static final void start(Activity activity, Intent intent, int requestCode) {
        ResultFragment fragment = new ResultFragment();
        fragment.intent = intent;
        fragment.requestCode = requestCode;
        // commit is asynchronous, so the screen opens only once the main looper runs the
        // transaction; the tests idle the looper before answering.
        activity.getFragmentManager().beginTransaction().add(fragment, null).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            new IntentIntegrator(this).initiateScan();
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AndroidResults.handleActivityResult(requestCode, resultCode, data, getActivity());
        // Removing the fragment after handing off the answer leaves none behind for each request.
        getFragmentManager().beginTransaction().remove(this).commit();
    }
}
