package com.lo.Android_Mi;

public final class R {
	private R() {}
}
