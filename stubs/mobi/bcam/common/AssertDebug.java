package mobi.bcam.common;

public class AssertDebug { public static void fail(){} public static void fail(Throwable t){} }
