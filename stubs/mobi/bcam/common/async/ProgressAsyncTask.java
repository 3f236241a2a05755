package mobi.bcam.common.async;

public abstract class ProgressAsyncTask<P,R> { public void execute(Callback<P,R> c){}
 public interface Callback<P,R> { void onProgress(ProgressAsyncTask<P,R> task, P progress); void onFinish(ProgressAsyncTask<P,R> task, R result, Throwable error);} }
