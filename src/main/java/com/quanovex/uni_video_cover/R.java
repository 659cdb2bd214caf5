package com.quanovex.uni_video_cover;

public final class R {
	private R() {
	}

	public static final class string {
		/**
		 * The resource identifier
		 */
		public static final int app_name = 0x7f0c001f;

		private string() {
		}
	}
}
