package com.lo.Android_PfuCross;

public final class R {
    private R() {
    }
}
