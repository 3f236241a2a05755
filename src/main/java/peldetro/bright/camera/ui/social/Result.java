package peldetro.bright.camera.ui.social;

class Result { final String accessToken, tokenType, refreshToken; Result(String a, String t, String r){accessToken=a;tokenType=t;refreshToken=r;} }
