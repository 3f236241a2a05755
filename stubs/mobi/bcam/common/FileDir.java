package mobi.bcam.common;

public class FileDir { public static String cache(){return null;} }
