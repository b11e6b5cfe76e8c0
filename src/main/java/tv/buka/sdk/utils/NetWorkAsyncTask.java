/*
 * Adapts Android's AsyncTask to a caller-supplied AsyncTaskSteps object. Each of the five
 * overrides passes its arguments unchanged to the matching step, so the caller decides what runs
 * before, during and after the background work, while AsyncTask keeps its usual threads.
 */
package tv.buka.sdk.utils;

import android.os.AsyncTask;

import java.util.HashMap;

/**
 * AsyncTask whose steps are supplied by the caller.
 */
public class NetWorkAsyncTask extends AsyncTask<String, Integer, HashMap<String, Object>> {

    public interface AsyncTaskSteps {
        void onPreExecute();

        HashMap<String, Object> doInBackground(String... params);

        void onProgressUpdate(Integer... values);

        void onPostExecute(HashMap<String, Object> result);

        void onCancelled();
    }

    private final AsyncTaskSteps steps;

    public NetWorkAsyncTask(AsyncTaskSteps steps) {
        this.steps = steps;
    }

    @Override
    protected void onPreExecute() {
        steps.onPreExecute();
    }

    @Override
    protected HashMap<String, Object> doInBackground(String... params) {
        // Runs on AsyncTask's worker thread; the map returned here is what onPostExecute later
        // passes to steps.onPostExecute.
        return steps.doInBackground(params);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        steps.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(HashMap<String, Object> result) {
        steps.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        steps.onCancelled();
    }
}
