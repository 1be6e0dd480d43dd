package com.fenrivik.philippinesnews;

import com.fenrivik.philippinesnews.util.AsyncTask;

// Background task with the AsyncTask contract: onPreExecute() and onPostExecute(Result) on the UI thread,
// doInBackground(Params...) off it, started by execute().
public abstract class BackgroundTaskAsyncCoroutine<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
