package mobi.bcam.common.message;

public class Message { public void post(){} }
