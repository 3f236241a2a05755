package mobi.bcam.common.segment;

public class SegmentedActivity extends android.app.Activity { protected void finishWithAnimation(){} }
