package mobi.bcam.common.message;

public abstract class Handler<T extends Message> { public Handler(Class<T> c){} public Handler(Class<T> c, boolean b){}
 protected abstract void handle(T message); }
