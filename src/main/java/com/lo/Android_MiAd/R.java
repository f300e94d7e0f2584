package com.lo.Android_MiAd;

public final class R {
	private R() {}
}
