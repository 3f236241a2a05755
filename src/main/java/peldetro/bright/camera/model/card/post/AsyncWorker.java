package peldetro.bright.camera.model.card.post;

class AsyncWorker extends mobi.bcam.common.async.ProgressAsyncTask<AsyncWorker.Progress, Void> { AsyncWorker(android.content.Context c, TaskQueue q){}
 static class Progress { Throwable exception; String fileName; String requestKey; long postedCardId; } }
