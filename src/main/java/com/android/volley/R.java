package com.android.volley;

public final class R {
	
	public static final class string{
		
		public static final int generic_error=2131689631;
	    public static final int generic_server_down =2131689632;
	    public static final int generic_server_timeout =2131689633;
	    public static final int auth_failed =2131689535 ;
	    public static final int no_internet =2131689700;
	    public static final int no_network_connection=2131689701;
	    public static final int parsing_failed=2131689708;
		
	}

	public static final class dimen{
		
		public static final int photo_preview_size=2131165468;
		public static final int photo_crop_stroke_width=2131165466;
		public static final int photo_crop_width=2131165467;
		
		
	}
	
	
	  public static final class color {
	        /** 截图时黑色的蒙版 */
	        public static final int photo_crop_dim_color = 2131099900;
	        /** 截图框选框的颜色 */
	        public static final int photo_crop_highlight_color = 2131099901;

		public static final int solid_black = 2131099938;
	    }
	
	
		

}
