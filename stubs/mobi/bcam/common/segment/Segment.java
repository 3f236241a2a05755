package mobi.bcam.common.segment;

public class Segment { public void onAttach(android.app.Activity a){} public void onRestart(){} public void onDestroy(){} public void onPause(){} public void onResume(){}
 public void onSaveInstanceState(android.os.Bundle b){} public android.app.Activity getActivity(){return null;} }
