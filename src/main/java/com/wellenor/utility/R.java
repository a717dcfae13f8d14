package com.wellenor.utility;

public final class R {
	
	private R() {}
}
