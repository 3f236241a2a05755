package mobi.bcam.common.async;

public abstract class CallbackAsyncTask<T> { protected abstract T doTask() throws Exception;
 public void execute(Callback<T> c){} public void abandon(){}
 public interface Callback<T> { void onFinish(CallbackAsyncTask<T> task, T result, Throwable error); } }
